/*
 * Shows one vehicle's service records as an expandable list, where each record header expands into
 * one detail row, and lets the user add, edit or delete records. The vehicle arrives as an intent
 * extra. Each onResume opens the database, rebuilds the vehicle's CarServiceProcessor, refreshes
 * the odometer header and attaches a new adapter; onPause closes the database again. The adapter
 * reads records straight from vehicle.carServiceProcessor and from the activity's lastOdometer and
 * notifyDistance fields, so those must be set before the list draws. lastExpandedGroupPosition,
 * kept in step by the adapter's expand and collapse callbacks, decides which record edit and
 * delete act on and whether those buttons are enabled.
 */
package com.dratalio.android.cartool;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.Locale;

public class ListCarService extends AppCompatActivity {

    private final static String TAG = "ListCarService___";
    /**
     * Bundle keys under which onSaveInstanceState stores the list state, the expanded group index
     * and the scroll position; onResume reads back the last three.
     */
    private static final String LIST_STATE = "carserv_elv_state";
    private static final String LIST_EXPANDED_NDX = "carserv_elv_selected_ndx";
    private static final String LIST_ITEM_POS = "carserv_elv_item_pos";
    private static final String LIST_LIST_POS = "carserv_elv_list_pos";

    private ExpandableListView carservice_elv;


    private ImageView top_activity_icon_iv;
    private TextView top_activity_title_tv;
    private ImageButton 
        abt_vehicle_ib,
        abt_navigation_ib,
        abb_new_ib,
        abb_edit_ib, 
        abb_delete_ib, 
        abb_consumption_ib,
        abb_service_ib,
        abb_flgraphmenu_ib,
        abb_flgraph_cbib,
        abt_calculator_ib;

    
    /**
     * Vehicle whose records are listed; it comes from the launching intent and also owns the
     * CarServiceProcessor that the adapter reads.
     */
    private Vehicle vehicle;
    /**
     * Index of the one expanded group, or -1 when none is; edit and delete do nothing while it is
     * negative.
     */
    private int lastExpandedGroupPosition = -1;
    /**
     * Latest odometer reading of the vehicle from the database; the adapter uses it to compute
     * distance driven since each service and the remaining distance.
     */
    private long lastOdometer;
    /**
     * itemPosition is the pixel offset of the first visible row from the list top, and
     * listPosition is the adapter position of that row; setListAdapter restores both.
     */
    private int itemPosition = 0;
    private int listPosition = 0;

    /**
     * Holds saved state from onCreate or onRestoreInstanceState until onResume applies it, and is
     * then cleared so later resumes keep the in-memory positions.
     */
    private Bundle mySavedInstanceState = null;
    private CarServiceListAdapter carServiceListAdapter;
    private Resources resources;
    SharedPreferences sharedPreferences;
    /**
     * Database handle, valid only between onResume and onPause, which closes it.
     */
    private CtDatabase ctdb;
    /**
     * Remaining distance below which a pending service gets the warning tint; onResume replaces it
     * from preferences each time.
     */
    long notifyDistance = 500;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_car_service);
        // Kept for onResume, because the list that these values restore is only built there.
        if ( savedInstanceState != null ) mySavedInstanceState = savedInstanceState;

        sharedPreferences = Common.refreshPreferences(this);

        Intent intent = getIntent();
        // The caller must supply the vehicle; every later step reads vehicle.id or other vehicle
        // fields.
        vehicle = intent.getParcelableExtra( EditVehicle.EXTRA_VEHICLE );
        resources = getResources();
        
        top_activity_icon_iv = findViewById( R.id.top_activity_icon_iv );
        top_activity_icon_iv.setImageResource( R.drawable.ic_service );        
        top_activity_title_tv = findViewById( R.id.top_activity_title_tv );
        top_activity_title_tv.setText( R.string.title_carservice );        
        abt_vehicle_ib = findViewById( R.id.abt_vehicle_ib );
        abt_vehicle_ib.setOnClickListener( onVehicleClicked );
        abt_navigation_ib = findViewById( R.id.abt_navigation_ib );
        abt_navigation_ib.setOnClickListener( onNavigationClicked );
        abb_new_ib = findViewById( R.id.abb_new_ib );
        abb_new_ib.setOnClickListener(onNewClicked);
        abb_edit_ib = findViewById( R.id.abb_edit_ib );
        abb_edit_ib.setOnClickListener( onEditClicked );
        abb_delete_ib = findViewById( R.id.abb_delete_ib );
        abb_delete_ib.setOnClickListener( onDeleteClicked );

        // Buttons that this screen does not use are hidden from the shared action bar layout.
        abb_consumption_ib = findViewById( R.id.abb_consumption_ib );
        abb_consumption_ib.setVisibility( View.GONE );
        abb_service_ib = findViewById( R.id.abb_service_ib);
        abb_service_ib.setVisibility( View.GONE );

        abb_flgraphmenu_ib = findViewById( R.id.abb_flgraphmenu_ib );
        abb_flgraphmenu_ib.setVisibility( View.GONE );
        abb_flgraph_cbib = findViewById( R.id.abb_flgraph_cbib );
        abb_flgraph_cbib.setVisibility( View.GONE );

        // Edit and delete stay disabled until a group is expanded, since both act on the expanded
        // record.
        setEditorControlsEnabled( false );
        
        carservice_elv = findViewById( R.id.carservice_elv );
        TextView empty_list_tv = findViewById( R.id.empty_list_tv );
        empty_list_tv.setText(R.string.hint_list_service_empty);
        // The hint view takes the list's place whenever the adapter reports zero groups.
        carservice_elv.setEmptyView(empty_list_tv);
    }

    /**
     * Edit and delete are always toggled together; setListAdapter and the adapter's expand and
     * collapse callbacks call this.
     */
    private void setEditorControlsEnabled( boolean enabled ){
        Common.enableView( abb_edit_ib, enabled );
        Common.enableView( abb_delete_ib, enabled );
    }
    
    /**
     * Rereads the odometer from the database and updates only the header field; it runs after a
     * delete so the header matches current data.
     */
    private void showLastOdometer() {
        lastOdometer = ctdb.getLastOdometer( vehicle.id );
        TextView last_odometer_val_tv = findViewById( R.id.last_odometer_val_tv );
        last_odometer_val_tv.setText( String.format("%d", lastOdometer ) );
    }

    /**
     * Loads the odometer first and then replaces the vehicle's processor, built from the vehicle
     * id, so an adapter created afterwards sees a fresh record list.
     */
    private void readCarService(){
        lastOdometer = ctdb.getLastOdometer( vehicle.id );

        vehicle.carServiceProcessor = new CarServiceProcessor( this, vehicle.id );
    }
    
    /**
     * Fills the header from the vehicle and the already loaded lastOdometer; it does not query the
     * database itself.
     */
    private void showCarParams() {
        TextView name_tv = findViewById( R.id.name_tv );
        name_tv.setText( vehicle.Name );

        TextView last_odometer_val_tv = findViewById( R.id.last_odometer_val_tv );
        last_odometer_val_tv.setText( String.format("%d", lastOdometer ) );
    }


    private View.OnClickListener onNavigationClicked =
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.applicationMenuShow( ListCarService.this, Common.APPMENU_TOPRIGHT );
            }
        };

    private View.OnClickListener onNewClicked =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new record carries only the vehicle id, so the editor knows which vehicle
                    // it belongs to; no result is handled here, and the list refreshes in onResume
                    // when this screen returns.
                    Intent i = new Intent(ListCarService.this, EditCarService.class);
                    CarService carService =  new CarService();
                    carService.VehicleID = vehicle.id;
                    i.putExtra( EditCarService.EXTRA_SERVICE, carService );
                    startActivityForResult( i, EditCarService.REQUEST_EDIT_SERVICE );
                }
            };
    
    private View.OnClickListener onEditClicked =
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is expanded, so there is no record to edit.
                if ( lastExpandedGroupPosition < 0 ) return;

                Intent i = new Intent( ListCarService.this, EditCarService.class );
                // Passes the record object that the adapter shows at the expanded index.
                CarService carService =  (CarService) carServiceListAdapter.getGroup( lastExpandedGroupPosition );
                i.putExtra( EditCarService.EXTRA_SERVICE, carService );
                startActivityForResult( i, EditCarService.REQUEST_EDIT_SERVICE );
            }
        };

    // Asks for confirmation, then deletes the expanded service record
    private View.OnClickListener onDeleteClicked =
            new View.OnClickListener() {
                // Holds the record chosen when the button was pressed, so the dialog's Yes
                // callback, which runs later, deletes that same record.
                private CarService selectedCarService;

                @Override
                public void onClick( View v ) {
                    if ( lastExpandedGroupPosition < 0 ) return;

                    selectedCarService = (CarService) carServiceListAdapter.getGroup( lastExpandedGroupPosition );
                    // The confirmation text names the record by its full service date.
                    String sText = String.format( getString(R.string.txt_delete_record), Common.toFullDateString( selectedCarService.ServiceDate ) );

                    new AlertDialog.Builder( ListCarService.this )
                            .setTitle( resources.getString(R.string.txt_delete) )
                            .setMessage( sText )
                            .setIcon( R.drawable.ic_warning )
                            .setPositiveButton( R.string.txt_yes, new DialogInterface.OnClickListener() {
                                public void onClick( DialogInterface dialog, int whichButton ) {
                                    // Deletes by database id; the in-memory list is then trimmed
                                    // to match rather than reloaded.
                                    ctdb.deleteCarService( selectedCarService.id );

                                    Common.showInfo( ListCarService.this, getResources().getString( R.string.info_record_deleted ) );
                                    // The index is copied first because collapseGroup calls the
                                    // adapter's onGroupCollapsed, which resets
                                    // lastExpandedGroupPosition to -1. Read after the collapse,
                                    // the field would hand -1 to remove(). With group 2 expanded:
                                    // collapse_position is 2, the collapse sets the field to -1,
                                    // and record 2 is removed.
                                    int collapse_position = lastExpandedGroupPosition;
                                    carservice_elv.collapseGroup( collapse_position );
                                    vehicle.carServiceProcessor.getList().remove( collapse_position );

                                    // Redraws the groups from the shortened list, then refreshes
                                    // the odometer header.
                                    carServiceListAdapter.notifyDataSetChanged();
                                    showLastOdometer();
                                }
                            })
                            .setNegativeButton( R.string.txt_no, null)
                            .show();
                }
            };

    private View.OnClickListener onVehicleClicked =
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent( ListCarService.this, ListVehicle.class );
                // NEW_TASK together with CLEAR_TASK clears the current task, so the vehicle list
                // becomes its only activity and Back does not return here.
                i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                startActivity( i );
            }
        };

    private View.OnClickListener onCalculatorClicked =
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent( ListCarService.this, UConverter.class );
                startActivity( i );
            }
        };

    /**
     * Maps each record in vehicle.carServiceProcessor to a group header plus one detail row, both
     * built from the same record. It keeps no data of its own, so any change to the list needs
     * notifyDataSetChanged or a new adapter.
     */
    public class CarServiceListAdapter extends BaseExpandableListAdapter {

        /**
         * Colors are resolved once when the adapter is built; onResume builds a new adapter each
         * time.
         */
        private int color_listitem_selected = ContextCompat.getColor( ListCarService.this, R.color.color_listitem_selected );
        private int colorBackgroundLight = ContextCompat.getColor( ListCarService.this, R.color.colorBackgroundLight);

        private int ictint_service_pending = ContextCompat.getColor( ListCarService.this, R.color.ictint_service_pending );
        private int ictint_service_pending_notify = ContextCompat.getColor( ListCarService.this, R.color.ictint_service_pending_notify );
        private int ictint_service_late = ContextCompat.getColor( ListCarService.this, R.color.ictint_service_late );

        /**
         * The child is the same record as its group, since the detail row only shows more fields
         * of it.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return vehicle.carServiceProcessor.getList().get(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        // Each service record has exactly one detail row
        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        /**
         * Reuses the row through its ChildHolder tag and inflates only when no view is passed in;
         * each field is reassigned, so a recycled row carries nothing over from its previous
         * record.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            ChildHolder childHolder;

            if (view == null) {
                LayoutInflater li = LayoutInflater.from( getApplicationContext() );
                view = li.inflate( R.layout.listitem_carservice_sub, viewGroup, false );

                childHolder = new ChildHolder( view );
                view.setTag( childHolder );
            } else {
                childHolder = (ChildHolder) view.getTag();
            }
            
            CarService carService = (CarService) getChild( groupPosition, childPosition );

            childHolder.note_tv.setText( carService.Note );
            // The note row is visible only when the note is not empty.
            Common.visibilityByexpression( carService.Note.length() > 0, childHolder.note_ll, false );

            // The amount and currency are written only when visibleByValue returns true for this
            // price and row.
            if ( Common.visibleByValue( carService.Price, childHolder.price_ll ) ){
                childHolder.price_val_tv.setText( Common.money2string( carService.Price ) );
                childHolder.price_nam_tv.setText( Common.currencyString() );
            }

            childHolder.odometer_val_tv.setText( Common.odometer2string( carService.Odometer ) );
            // Only records whose expireable() is true show a next service reading; the others hide
            // that row.
            if ( carService.expireable() ){
                childHolder.nextservice_odo_ll.setVisibility( View.VISIBLE );
                // The next due reading is the service odometer plus ExpireDistance, for example
                // 40000 + 15000 = 55000.
                long next_odometer = carService.Odometer + carService.ExpireDistance;
                childHolder.odometer_next_val_tv.setText( Common.odometer2string( next_odometer ) );
            } else {
                childHolder.nextservice_odo_ll.setVisibility( View.GONE );
            }
            
            // Distance driven since the service, for example a lastOdometer of 52300 minus a
            // service odometer of 40000 gives 12300.
            childHolder.drove_from_here_tv.setText( Common.odometer2string( lastOdometer - carService.Odometer ) ); 
            // The distance unit label is picked from DISTANCE_TXT_S, using the vehicle's
            // ConsumptionID as the index.
            childHolder.drovefronhere_dist_tv.setText( Calculator.DISTANCE_TXT_S[ vehicle.ConsumptionID ] ); 

            return view;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return vehicle.carServiceProcessor.getList().get(groupPosition);
        }

        /**
         * The group count follows the processor's list, so the empty view appears when the list
         * has no records.
         */
        @Override
        public int getGroupCount() {
            return vehicle.carServiceProcessor.getList().size();
        }

        /**
         * Ids are plain positions; because hasStableIds is false, the list does not rely on them
         * across data changes.
         */
        @Override
        public long getGroupId(int i) {
            return i;
        }

        /**
         * Builds the record header with the same holder reuse as getChildView; each branch resets
         * icon, alpha and color filter so a recycled header does not keep another record's look.
         */
        @Override
        public View getGroupView( int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup ) {
            GroupHolder groupHolder;
            if (view == null) {
                LayoutInflater li = LayoutInflater.from( getApplicationContext() );
                view = li.inflate( R.layout.listitem_carservice, viewGroup, false );

                groupHolder = new GroupHolder( view );
                view.setTag( groupHolder );
            } else {
                groupHolder = (GroupHolder) view.getTag();
            }

            CarService carService = (CarService) getGroup( groupPosition );
            groupHolder.date_tv.setText( Common.toDateString( carService.ServiceDate ) );
            groupHolder.servicename_tv.setText( carService.Name );
            
            if ( carService.expireable() ) {
                long wait_distance;
                groupHolder.nextservice_ll.setVisibility( View.VISIBLE );
                // WaitDistance measures the record against the current odometer; below, a negative
                // result counts as overdue.
                wait_distance = carService.WaitDistance( lastOdometer );

                // A done record shows a faded OK icon without tint and hides the remaining
                // distance.
                if ( carService.Done ){
                    groupHolder.nextservice_odo_ll.setVisibility( View.GONE );
                    groupHolder.service_pending_iv.setImageResource( R.drawable.ic_ok );
                    groupHolder.service_pending_iv.clearColorFilter();
                    groupHolder.service_pending_iv.setAlpha( 0.5f );
                } else {
                    groupHolder.nextservice_odo_ll.setVisibility( View.VISIBLE );
                    groupHolder.service_pending_iv.setImageResource( R.drawable.ic_service );
                    groupHolder.service_pending_iv.setAlpha( 1f );
                    // The remaining distance is shown without its sign; the color tells overdue
                    // from pending.
                    groupHolder.wait_distance_tv.setText( String.format( Locale.ROOT, "%d", Math.abs( wait_distance )));

                    int iSignalColor;

                    // With notifyDistance 500: -120 is late and shows 120, 300 gets the notify
                    // tint, and 800 gets the normal pending tint.
                    if ( wait_distance < 0 ) {
                        iSignalColor = ictint_service_late;
                    } else if ( wait_distance < notifyDistance ) {
                        iSignalColor = ictint_service_pending_notify;
                    } else {
                        iSignalColor = ictint_service_pending;
                    }
                    
                    groupHolder.service_pending_iv.setColorFilter( iSignalColor );
                    groupHolder.wait_distance_tv.setTextColor( iSignalColor );
                }
            } else {
                groupHolder.nextservice_ll.setVisibility( View.GONE );
            }
                        
            // The header background marks the expanded group.
            LinearLayout listitem_bg_ll = view.findViewById( R.id.listitem_carservice_ll);

            if ( isExpanded ) {
                listitem_bg_ll.setBackgroundColor( color_listitem_selected );
            } else {
                listitem_bg_ll.setBackgroundColor( colorBackgroundLight );
            }

            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Detail rows cannot be selected; only headers expand and collapse.
         */
        @Override
        public boolean isChildSelectable(int i, int i1) {
            return false;
        }
        

        // Only one group is kept expanded at a time
        @Override
        public void onGroupExpanded(int groupPosition) {
            // Collapsing the previous group triggers onGroupCollapsed, which sets
            // lastExpandedGroupPosition to -1 and disables the buttons, so the assignment and
            // enable that follow must come after it. Expanding group 3 while group 1 is open:
            // group 1 collapses, the field becomes -1, then it becomes 3 and the buttons are
            // enabled.
            if ( groupPosition != lastExpandedGroupPosition ) {
                carservice_elv.collapseGroup( lastExpandedGroupPosition );
            }

            lastExpandedGroupPosition = groupPosition;
            setEditorControlsEnabled( true );

            super.onGroupExpanded(groupPosition);
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            // Collapsing a group other than the remembered one leaves the index alone, but the
            // buttons are disabled in either case.
            if ( groupPosition == lastExpandedGroupPosition ) {
                lastExpandedGroupPosition = -1;
            }

            setEditorControlsEnabled( false );

            super.onGroupCollapsed(groupPosition);
        }

    }
    
    /**
     * Caches one inflated header's views so that getGroupView looks them up once per row instead
     * of on every bind.
     */
    private static class GroupHolder {
        public final TextView date_tv, servicename_tv, wait_distance_tv,
                nextservice_odo_tv;
        
        public final ImageView service_pending_iv;
        public final LinearLayout
            nextservice_ll,
            nextservice_odo_ll;

        GroupHolder(View root) {
            date_tv = root.findViewById(R.id.date_tv);
            service_pending_iv = root.findViewById(R.id.service_pending_iv);
            servicename_tv = root.findViewById(R.id.servicename_tv);
            nextservice_ll = root.findViewById(R.id.nextservice_ll);
            nextservice_odo_ll = root.findViewById(R.id.nextservice_odo_ll);
            nextservice_odo_tv = root.findViewById(R.id.nextservice_odo_tv);
            wait_distance_tv = root.findViewById(R.id.wait_distance_tv);
        }
    }

    /**
     * Caches the detail row's views in the same way for getChildView.
     */
    private static class ChildHolder {
        public final TextView odometer_val_tv, drove_from_here_tv, odometer_next_val_tv,
                price_val_tv, price_nam_tv;
        
        public final TextView drovefronhere_dist_tv, note_tv;
        
        public final LinearLayout
            price_ll, nextservice_odo_ll, note_ll;

        ChildHolder(View root) {
            price_val_tv = root.findViewById( R.id.price_val_tv );
            price_nam_tv = root.findViewById( R.id.price_nam_tv );
            note_ll = root.findViewById( R.id.note_ll );
            note_tv = root.findViewById( R.id.note_tv );
            price_ll = root.findViewById( R.id.price_ll );
            odometer_next_val_tv = root.findViewById( R.id.odometer_next_val_tv );
            odometer_val_tv = root.findViewById( R.id.odometer_val_tv );
            nextservice_odo_ll = root.findViewById( R.id.nextservice_odo_ll );
            drove_from_here_tv = root.findViewById( R.id.drove_from_here_tv );
            drovefronhere_dist_tv = root.findViewById( R.id.drovefronhere_dist_tv );
        }
    }

    // Attaches a fresh adapter and restores the expanded group and scroll position
    private void setListAdapter(){
        // Single choice mode keeps at most one list item checked.
        carservice_elv.setChoiceMode( ExpandableListView.CHOICE_MODE_SINGLE);
        carServiceListAdapter = new CarServiceListAdapter();
        carservice_elv.setAdapter(carServiceListAdapter);
        // Buttons start disabled; expanding the remembered group below re-enables them through
        // onGroupExpanded.
        setEditorControlsEnabled( false );

        // A remembered index comes either from saved state or from the field kept in memory across
        // pause and resume.
        if ( lastExpandedGroupPosition >= 0 ) {
            carservice_elv.expandGroup( lastExpandedGroupPosition );
        } else {
            for ( int i = 0; i < carServiceListAdapter.getGroupCount() - 1; i++){
                carservice_elv.collapseGroup( i );
            }
        }

        // Restores the first visible position and its pixel offset as captured in
        // onSaveInstanceState; both are 0 on a first start.
        carservice_elv.setSelectionFromTop( listPosition, itemPosition);
    }

    
    @Override
    public void onResume(){
        super.onResume();

        // Preferences and the notify distance are reread on each resume, so changed values apply
        // when the list is redrawn.
        Common.refreshPreferences( this, sharedPreferences, true );
        
        notifyDistance = CarServiceProcessor.readNotifyDistance( this );

        // Saved values are applied once and the bundle is cleared, so a plain resume after a pause
        // keeps the current positions.
        if ( mySavedInstanceState != null ) {
            lastExpandedGroupPosition = mySavedInstanceState.getInt(LIST_EXPANDED_NDX);
            itemPosition = mySavedInstanceState.getInt(LIST_ITEM_POS);        
            listPosition = mySavedInstanceState.getInt(LIST_LIST_POS);        
            mySavedInstanceState = null;
        }

        // The database is fetched again here because onPause closes it.
        ctdb = CtDatabase.getInstance( this );
        
        // Order matters: records and lastOdometer are loaded before the header and the adapter
        // read them.
        readCarService();
        showCarParams(); 
        setListAdapter();
    }
    
    @Override
    public void onPause(){
        super.onPause();

        // Closes the handle from onResume; ctdb must not be used again until the next onResume.
        ctdb.close();
    }

    @Override
    protected void onRestoreInstanceState ( Bundle savedInstanceState ) {
        super.onRestoreInstanceState( savedInstanceState );
        // Stored for onResume, which runs after this callback and applies the values.
        mySavedInstanceState = savedInstanceState;
    }

    @Override
    protected void onSaveInstanceState (Bundle outState) {
        outState.putParcelable( LIST_STATE, carservice_elv.onSaveInstanceState() );
        outState.putInt(LIST_EXPANDED_NDX, lastExpandedGroupPosition );

        // Scroll state is the first visible adapter position plus the top offset of the first
        // child view; an empty list has no child, so the offset is 0. Both values are also kept in
        // the fields.
        listPosition = carservice_elv.getFirstVisiblePosition();
        outState.putInt(LIST_LIST_POS, listPosition);

        View item = carservice_elv.getChildAt(0);
        itemPosition = (item == null) ? 0 : item.getTop();
        outState.putInt(LIST_ITEM_POS, itemPosition );

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Common.applicationMenuShow( this, Common.APPMENU_BOTTOMCENTER );

        // Returning false keeps the system options menu from showing; the app menu opened above
        // appears instead.
        return false;
    }

    

    /**
     * No result handling is needed here: onResume runs after a returning editor and rereads all
     * records from the database.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    
}
