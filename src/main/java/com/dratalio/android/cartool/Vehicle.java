/*
 * Describes one vehicle: its name, note, standard and current tires, consumption and type indices,
 * uid and last-edit date. It derives a distance factor and a "standard tires" flag from the two
 * tires, and delegates the tire comparison to Tire. clone gives a copy with cloned tires and date.
 * Android parceling goes through the Parcel constructor and writeToParcel, which must read and
 * write fields in the same order.
 */
package com.dratalio.android.cartool;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Vehicle extends CommonObject implements Parcelable {
	public String 	Name 			= "";
	public Tire		StandardTire	= null;
	public Tire		CurrentTire		= null;
	public int  	ConsumptionID	= 0;
	public int  	VehicleTypeNdx	= 0;
	public String   Note			= "";
	/**
	 * -1 is the uid the shorter constructors pass when none is given.
	 */
	public long     Uid				= -1;
	
	public Date		LastEditDate	= new Date();
	/**
	 * This flag and the two processor references below are not parceled, cloned or compared in
	 * equals.
	 */
	public boolean  updateLastEdit  = true;
	
	public FuelProcessorParts fuelProcessorParts = null;
	public CarServiceProcessor carServiceProcessor = null;
	
	public Vehicle(){
		
	}
	
	/**
	 * Stores the arguments as given; the shorter constructors chain here, filling in consumption
	 * 0, type 0, uid -1 and the current time.
	 */
	public Vehicle( String pName, Tire pStandardTire, Tire pCurrentTire, String pNote, int pConsumptionID, int pVehicleTypeNdx, long pUid, Date pLastEditDate ){
		Name 		 = pName; 
		StandardTire = pStandardTire; 
		CurrentTire  = pCurrentTire;
		Note		 = pNote;
		ConsumptionID= pConsumptionID;
		VehicleTypeNdx  = pVehicleTypeNdx;
		Uid				= pUid;
		LastEditDate	= pLastEditDate;
	}
	
	public Vehicle( String pName, Tire pStandardTire, Tire pCurrentTire, String pNote, int pConsumptionID, int pVehicleTypeNdx){
		this(pName, pStandardTire, pCurrentTire, pNote, pConsumptionID, pVehicleTypeNdx, -1, new Date());
	}
	
	public Vehicle( String pName, Tire pStandardTire, Tire pCurrentTire, String pNote, int pConsumptionID){
		this(pName, pStandardTire, pCurrentTire, pNote, pConsumptionID, 0);
	}
	
	public Vehicle( String pName, Tire pStandardTire, Tire pCurrentTire, String pNote ){
		this(pName, pStandardTire, pCurrentTire, pNote, 0);
	}
	
	/**
	 * Sets only Name, so the tires stay null: getDistanceFactor returns 1.0 and isStandartTires
	 * returns true.
	 */
	public Vehicle( String pName ){
		Name = pName;
	}
	
	/**
	 * If either tire is missing the factor is neutral (1.0); otherwise
	 * StandardTire.compareDistance decides it.
	 */
	public double getDistanceFactor(){
		if ( StandardTire != null && CurrentTire != null ){
			return StandardTire.compareDistance( CurrentTire );
		}else{
			return 1.0;
		}
	}
	
	/**
	 * A vehicle lacking either tire counts as running on standard tires.
	 */
	public boolean isStandartTires(){
		if ( StandardTire == null || CurrentTire == null ){
			return true;
		}
		return StandardTire != null ? StandardTire.isEqual( CurrentTire ) : false;
	}
	
	@Override
	public String toString() {	
		String s;
		
		if ( isStandartTires() ){
			s = "Standard tires";
		}else{
			s = StandardTire != null ? StandardTire.toString() : "NA";
			s += ", " + (CurrentTire != null ? CurrentTire.toString() : "NA");
		}
		
		// With id 5, name "Car", standard tires, factor 1.0 and cid 2 this gives "5, Car, Standard
		// tires, 1.000 cid:2"; the decimal separator follows the default locale.
		return String.format( "%d, %s, %s, %.3f cid:%d", 
				id, Name, s, getDistanceFactor(),
				ConsumptionID );
	}

	@Override
	public String getTitle() {
		return Name;
	}
	
	/**
	 * This overloads rather than overrides Object.equals; it ignores id and LastEditDate and
	 * throws NullPointerException if v, Name or Note is null.
	 */
	public boolean equals(Vehicle v){
		if ( Name.equals(v.Name) 
				&& Tire.equal(StandardTire, v.StandardTire) 
				&& Tire.equal(CurrentTire, v.CurrentTire)
				&& Note.equals(v.Note)
				&& ConsumptionID == v.ConsumptionID
				&& VehicleTypeNdx == v.VehicleTypeNdx
				&& Uid == v.Uid )
			return true;
		else
			return false;
	}
	
	/**
	 * A null argument yields an empty default Vehicle; a null LastEditDate on v would throw.
	 */
	public static Vehicle clone(Vehicle v){
		Vehicle v1 = new Vehicle();

		if ( v != null ){
			v1 = new Vehicle(v.Name, 
 				 Tire.clone(v.StandardTire), 
 				 Tire.clone(v.CurrentTire), 
				 v.Note, 
				 v.ConsumptionID,
				 v.VehicleTypeNdx,
				 v.Uid,
				 new Date(v.LastEditDate.getTime())
			);
			
			// The chained constructor does not set id, so it is copied here.
			v1.id = v.id;
		}
		
		return v1;
	}
	
	public static final Parcelable.Creator<Vehicle> CREATOR = new Parcelable.Creator<Vehicle>() {
        @Override
        public Vehicle createFromParcel(Parcel in) {
            return new Vehicle(in);
        }

        @Override
        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side breaks
     * unparceling.
     */
    public Vehicle(Parcel in) {
    	id = in.readLong();
    	
    	Name 			= in.readString();
    	Note			= in.readString();
    	ConsumptionID	= in.readInt();
    	StandardTire 	= in.readParcelable(Tire.class.getClassLoader());
    	CurrentTire  	= in.readParcelable(Tire.class.getClassLoader());
    	
    	VehicleTypeNdx = in.readInt();
    	
    	Uid        = in.readLong();
    	LastEditDate = new Date(in.readLong());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeString(Name);
    	out.writeString(Note);
    	out.writeInt(ConsumptionID);
    	out.writeParcelable(StandardTire, flags);
    	out.writeParcelable(CurrentTire, flags);
    	
    	out.writeInt(VehicleTypeNdx);
    	
    	out.writeLong(Uid);
    	// The date travels as epoch milliseconds and is rebuilt with new Date.
    	out.writeLong( LastEditDate.getTime() );
	}
	
	@Override
	public String getTitle2() {
		return Name;
	}
	
}
