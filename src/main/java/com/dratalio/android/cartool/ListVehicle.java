/*
 * Shows the user's vehicles as an expandable list, one group per vehicle with fuel and service
 * summaries, and each fuel processor part as a child row. onResume reopens the database and calls
 * refreshList, which reloads the vehicles, attaches per-vehicle fuel and service processors and
 * installs a fresh adapter. Expanding a group through the adapter sets selectedPosition and
 * enables the edit, delete, consumption and service buttons, and their click handlers read the
 * vehicle at that position. The expanded group index survives recreation by passing through a
 * saved Bundle held in mySavedInstanceState until onResume reads it.
 */
package com.dratalio.android.cartool;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

public class ListVehicle extends AppCompatActivity {
    static final private String TAG = "ListVehicle___";
    static final private String LIST_STATE = "vehicles_elv_state";
    static final private String LIST_EXPANDED_NDX = "vehicles_elv_selected_ndx";
    static final private String LIST_ITEM_POS = "vehicles_elv_item_pos";
    static final private String LIST_LIST_POS = "vehicles_elv_list_pos";

    private Resources resources;
    private CtDatabase ctdb;
    private SharedPreferences sharedPreferences;
    private List<Vehicle> vehicles;
    private VehicleListAdapter vehicleListAdapter;
    private ExpandableListView vehicles_elv;
    private ImageView top_activity_icon_iv;
    private TextView top_activity_title_tv;
    private ImageButton abt_vehicle_ib;
    private ImageButton abt_navigation_ib;
    private ImageButton abb_new_ib;
    private ImageButton abb_edit_ib;
    private ImageButton abb_delete_ib;
    private ImageButton abb_consumption_ib;
    private ImageButton abb_service_ib;
    private ImageButton abb_flgraph_cbib;
    private ImageButton abb_flgraphmenu_ib;
    private ImageButton abt_calculator_ib;
    /**
     * Index into vehicles of the expanded group, or -1 when none is open; set and cleared only by
     * the adapter's expand and collapse callbacks.
     */
    private int selectedPosition = -1;
    private Parcelable vehiclesListState = null;
    /**
     * The group refreshList re-expands after rebuilding the adapter; -1 means nothing is
     * re-expanded. It is restored from the saved Bundle in onResume and reset to -1 after a
     * delete.
     */
    private int lastExpandedGroupPosition = -1;
    private int itemPosition = 0;
    private int listPosition = 0;
    private VehicleDetailsAsyncTask vehicleDetailsTask;
    /**
     * Bundle captured in onCreate or onRestoreInstanceState and read once in onResume, which then
     * sets it to null so a later resume keeps the live positions instead of the old saved ones.
     */
    private Bundle mySavedInstanceState = null;
    private boolean needRefresh = true;

    FloatingActionButton addFuelLoadFloating;

    private View.OnClickListener onAddFuelLoadClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ListVehicle.this, EditFuelLoad.class);
            startActivityForResult(intent, EditFuelLoad.REQUEST_EDIT_FUELLOAD);
        }
    };

    private View.OnClickListener onNavigationClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Common.applicationMenuShow(ListVehicle.this, Common.APPMENU_TOPRIGHT);
        }
    };

    private View.OnClickListener onConsumptionClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The button also exists when nothing is expanded, so a negative position ends the
            // click here rather than indexing the list.
            if (selectedPosition < 0) return;
            Vehicle vehicle = vehicles.get(selectedPosition);
            // A vehicle that already has fuel processor parts opens the fuel load list; one with
            // none goes straight to the editor with a new FuelLoad tied to this vehicle's id.
            if (vehicle.fuelProcessorParts.size() > 0) {
                Intent intent = new Intent(ListVehicle.this, ListFuelLoad.class);
                intent.putExtra(EditVehicle.EXTRA_VEHICLE, vehicle);
                startActivity(intent);
            } else {
                Intent intent = new Intent(ListVehicle.this, EditFuelLoad.class);
                FuelLoad fuelLoad = new FuelLoad();
                fuelLoad.VehicleID = vehicle.id;
                intent.putExtra(EditFuelLoad.EXTRA_FUELLOAD, fuelLoad);
                startActivityForResult(intent, EditFuelLoad.REQUEST_EDIT_FUELLOAD);
            }
        }
    };

    private View.OnClickListener onCarServiceClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (selectedPosition < 0) return;
            Vehicle vehicle = vehicles.get(selectedPosition);
            // Same split as the consumption button: the service list when the vehicle has any
            // services, otherwise the service editor with a new CarService preset to this
            // vehicle's id.
            if (vehicle.carServiceProcessor.getTotalServices() > 0) {
                Intent intent = new Intent(ListVehicle.this, ListCarService.class);
                intent.putExtra(EditVehicle.EXTRA_VEHICLE, vehicle);
                startActivity(intent);
            } else {
                Intent intent = new Intent(ListVehicle.this, EditCarService.class);
                CarService carService = new CarService();
                carService.VehicleID = vehicle.id;
                intent.putExtra(EditCarService.EXTRA_SERVICE, carService);
                startActivityForResult(intent, EditCarService.REQUEST_EDIT_SERVICE);
            }
        }
    };

    private View.OnClickListener onCalculatorClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ListVehicle.this, UConverter.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener onNewClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ListVehicle.this, EditVehicle.class);
            startActivityForResult(intent, EditVehicle.REQUEST_EDIT_VEHICLE);
        }
    };

    private View.OnClickListener onEditClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike the consumption and service handlers, this reads selectedPosition without a
            // range check; it relies on onGroupExpanded having set it while a group is open.
            Vehicle vehicle = vehicles.get(selectedPosition);
            Intent intent = new Intent(ListVehicle.this, EditVehicle.class);
            intent.putExtra(EditVehicle.EXTRA_VEHICLE, vehicle);
            startActivityForResult(intent, EditVehicle.REQUEST_EDIT_VEHICLE);
        }
    };

    private View.OnClickListener onDeleteClicked = new View.OnClickListener() {
        // Held as a field of the listener so the dialog's positive callback, which runs later,
        // deletes the same vehicle that was shown in the title.
        Vehicle vehicle;

        @Override
        public void onClick(View view) {
            vehicle = vehicles.get(selectedPosition);

            new AlertDialog.Builder(ListVehicle.this)
                    .setTitle(resources.getString(R.string.txt_delete) + ": " + vehicle.Name)
                    .setMessage(resources.getString(R.string.alert_delete_vehicle) + "\n" + resources.getString(R.string.alert_delete_anyway))
                    .setIcon(R.drawable.ic_warning)
                    .setPositiveButton(R.string.txt_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The row is removed from the database first; refreshList below
                            // reloads vehicles from the database, so the database, not the
                            // in-memory removal, decides what the list shows.
                            ctdb.deleteVehicle(vehicle.id);
                            Common.showInfo(ListVehicle.this, getResources().getString(R.string.info_record_deleted));
                            vehicles.remove(vehicle);
                            // Clearing the saved state and the expanded index stops onResume or
                            // refreshList from re-expanding a position that now refers to a
                            // different vehicle or to none.
                            mySavedInstanceState = null;
                            lastExpandedGroupPosition = -1;
                            refreshList();
                        }
                    })
                    .setNegativeButton(R.string.txt_no, null)
                    .show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_vehicle_main);

        // Only a non-null Bundle is kept; onResume reads the list positions from it once the
        // database is open.
        if (savedInstanceState != null) {
            mySavedInstanceState = savedInstanceState;
        }
        sharedPreferences = Common.refreshPreferences(ListVehicle.this);
        addFuelLoadFloating = findViewById(R.id.fab);
        addFuelLoadFloating.setOnClickListener(onAddFuelLoadClicked);
        resources = getResources();
        top_activity_icon_iv = findViewById(R.id.top_activity_icon_iv);
        top_activity_icon_iv.setImageResource(R.drawable.ic_car);
        top_activity_title_tv = findViewById(R.id.top_activity_title_tv);
        top_activity_title_tv.setText(R.string.title_list_vehicle);
        abt_vehicle_ib = findViewById(R.id.abt_vehicle_ib);
        abt_vehicle_ib.setVisibility(View.GONE);

        abt_navigation_ib = findViewById(R.id.abt_navigation_ib);
        abt_navigation_ib.setOnClickListener(onNavigationClicked);

        abb_new_ib = findViewById(R.id.abb_new_ib);
        abb_new_ib.setOnClickListener(onNewClicked);

        abb_edit_ib = findViewById(R.id.abb_edit_ib);
        abb_edit_ib.setOnClickListener(onEditClicked);

        abb_delete_ib = findViewById(R.id.abb_delete_ib);
        abb_delete_ib.setOnClickListener(onDeleteClicked);

        abb_consumption_ib = findViewById(R.id.abb_consumption_ib);
        abb_consumption_ib.setOnClickListener(onConsumptionClicked);

        abb_service_ib = findViewById(R.id.abb_service_ib);
        abb_service_ib.setOnClickListener(onCarServiceClicked);

        abb_flgraph_cbib = findViewById(R.id.abb_flgraph_cbib);
        abb_flgraph_cbib.setVisibility(View.GONE);

        abb_flgraphmenu_ib = findViewById(R.id.abb_flgraphmenu_ib);
        abb_flgraphmenu_ib.setVisibility(View.GONE);

        // The editor buttons start disabled because no group is expanded until the list is built
        // in onResume.
        setEditorControlsEnabled(false);
        vehicles_elv = findViewById(R.id.vehicles_elv);
        // Set empty view
        TextView empty_list_tv = findViewById(R.id.empty_list_tv);
        empty_list_tv.setText(R.string.hint_list_vehicle_empty);
        // With the empty view set, the list view shows the hint text while the adapter has no
        // vehicles.
        vehicles_elv.setEmptyView(empty_list_tv);
    }

    /**
     * Toggles the four buttons that need a selected vehicle; the new-vehicle button and the
     * floating add button are handled separately.
     */
    private void setEditorControlsEnabled(boolean enabled) {
        Common.enableView(abb_edit_ib, enabled);
        Common.enableView(abb_delete_ib, enabled);
        Common.enableView(abb_consumption_ib, enabled);
        Common.enableView(abb_service_ib, enabled);
    }

    /**
     * A non-negative position expands that group, which reaches onGroupExpanded and selects the
     * vehicle. For a negative position the loop collapses groups with index below getGroupCount()
     * - 1, e.g. with 4 vehicles it collapses groups 0, 1 and 2.
     */
    private void setSelectedVehicle(int pos) {
        if (pos >= 0) {
            vehicles_elv.expandGroup(pos);
            vehicles_elv.smoothScrollToPosition(pos);
        } else {
            for (int i = 0; i < vehicleListAdapter.getGroupCount() - 1; i++) {
                vehicles_elv.collapseGroup(i);
            }
        }
    }

    private void refreshList() {
        // Replaces the vehicles list with a fresh database read; refreshList needs ctdb, so it can
        // run only after onResume has set it.
        vehicles = ctdb.listVehicle();
        // Editor buttons turn on only when vehicles exist and a group is going to be re-expanded;
        // e.g. an empty list or lastExpandedGroupPosition -1 leaves them disabled.
        setEditorControlsEnabled(vehicles.size() > 0 && lastExpandedGroupPosition >= 0);
        Common.enableView(addFuelLoadFloating, vehicles.size() > 0);
        // Each vehicle gets its fuel parts calculated and a service processor here on the calling
        // thread, before the adapter is built, so getGroupView and the click handlers find both
        // fields filled.
        for (Vehicle vehicle : vehicles) {
            FuelProcessorParts fuelProcessorParts = new FuelProcessorParts(getApplicationContext(), vehicle.id);
            fuelProcessorParts.calculate();
            vehicle.fuelProcessorParts = fuelProcessorParts;
            vehicle.carServiceProcessor = new CarServiceProcessor(ListVehicle.this, vehicle.id);
        }
        needRefresh = false;
        // A new adapter is made each time instead of notifying the old one, because vehicles now
        // refers to a new list object.
        vehicleListAdapter = new VehicleListAdapter();
        vehicles_elv.setAdapter(vehicleListAdapter);
        // Runs after setAdapter, since expanding a group needs the adapter's groups to exist.
        setSelectedVehicle(lastExpandedGroupPosition);
    }

    /**
     * Creates example data and then stores the first-launch flag as false; commit writes the
     * preference synchronously before returning.
     */
    private void prepareForFirstLaunch() {
        ExampleData exampleData = new ExampleData(ListVehicle.this);
        exampleData.createExampleDB();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(Common.PREF_FIRST_LAUNCH, false);
        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        Common.refreshPreferences(ListVehicle.this, sharedPreferences, true);
        // Buttons are disabled up front; refreshList turns them back on only when a group will be
        // re-expanded.
        setEditorControlsEnabled(false);
        if (mySavedInstanceState != null) {
            // The saved expanded index replaces the current one so refreshList re-expands the same
            // group after recreation.
            lastExpandedGroupPosition = mySavedInstanceState.getInt(LIST_EXPANDED_NDX);
            itemPosition = mySavedInstanceState.getInt(LIST_ITEM_POS);
            listPosition = mySavedInstanceState.getInt(LIST_LIST_POS);
            mySavedInstanceState = null;
        }
        // The database is taken again on each resume because onPause closes it.
        ctdb = CtDatabase.getInstance(this);
        needRefresh = true;
        refreshList();
        // The check uses the vehicles that refreshList has just loaded, so it can only follow that
        // call; example data is created only when the first-launch flag is set and no vehicle
        // exists.
        if (Common.isFirstLaunch(this) && vehicles.size() <= 0) {
            prepareForFirstLaunch();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The background task is cancelled before the database is closed; doInBackground checks
        // isCancelled once per vehicle.
        if (vehicleDetailsTask != null) vehicleDetailsTask.cancel(true);
        ctdb.close();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only stores the Bundle; onResume, which runs after this callback, applies it.
        mySavedInstanceState = savedInstanceState;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(LIST_STATE, vehicles_elv.onSaveInstanceState());
        outState.putInt(LIST_EXPANDED_NDX, lastExpandedGroupPosition);
        // The first visible adapter position plus the top pixel offset of the first child view
        // describe the scroll position; with no child view the offset is 0.
        listPosition = vehicles_elv.getFirstVisiblePosition();
        outState.putInt(LIST_LIST_POS, listPosition);
        View view = vehicles_elv.getChildAt(0);
        itemPosition = (view == null ? 0 : view.getTop());
        outState.putInt(LIST_ITEM_POS, itemPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful vehicle edit rebuilds the list here; the saved state is dropped so an
        // older Bundle cannot override the current expanded group. onResume, which runs after this
        // callback, also refreshes.
        if (requestCode == EditVehicle.REQUEST_EDIT_VEHICLE) {
            if (resultCode == RESULT_OK) {
                mySavedInstanceState = null;
                needRefresh = true;
                refreshList();
            }
        }
    }

    private void createNewVehicle() {
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        // The custom application menu is shown instead of an options menu; returning false tells
        // the framework not to display the system menu.
        Common.applicationMenuShow(this, Common.APPMENU_BOTTOMCENTER);

        return false;
    }

    /**
     * Adapter that reads the activity's vehicles list directly, so it must be replaced whenever
     * refreshList assigns a new list.
     */
    public class VehicleListAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return vehicles.size();
        }

        @Override
        public int getChildrenCount(int i) {
            // A vehicle shows child rows only when it has two or more fuel processor parts; e.g. 1
            // part gives 0 children and 3 parts give 3.
            int n = ((Vehicle) getGroup(i)).fuelProcessorParts.size();
            return n > 1 ? n : 0;
        }

        @Override
        public Object getGroup(int i) {
            return vehicles.get(i);
        }

        @Override
        public Object getChild(int i, int ii) {
            return ((Vehicle) getGroup(i)).fuelProcessorParts.part(ii);
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public long getChildId(int i, int ii) {
            // Child ids combine group and child index; e.g. group 2, child 5 gives 205.
            return i * 100 + ii;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int i, boolean isExpanded, View view, ViewGroup viewGroup) {
            GroupHolder holder;
            // Inflated rows get a GroupHolder stored as their tag, so reused rows skip the
            // findViewById lookups.
            if (view == null) {
                view = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.listitem_vehicle, viewGroup, false);
                holder = new GroupHolder(view);
                view.setTag(holder);
            } else {
                holder = (GroupHolder) view.getTag();
            }

            Vehicle vehicle = (Vehicle) getGroup(i);

            holder.name_tv.setText(vehicle.Name);

            // The note text is set only when the helper call returns true for a non-null,
            // non-empty note.
            if (Common.visibilityByexpression(vehicle.Note != null && vehicle.Note.length() > 0, holder.note_ll, false)) {
                holder.note_tv.setVisibility(View.VISIBLE);
                holder.note_tv.setText(vehicle.Note);
            }

            // A null or empty set of fuel parts shows the no-fill-ups text and hides the whole
            // fill-up block.
            if (vehicle.fuelProcessorParts == null || vehicle.fuelProcessorParts.size() <= 0) {
                holder.no_fillups_tv.setVisibility(View.VISIBLE);
                holder.fullup_data_ll.setVisibility(View.GONE);
            } else {
                holder.no_fillups_tv.setVisibility(View.GONE);
                holder.fullup_data_ll.setVisibility(View.VISIBLE);
                DatePeriod vehiclePeriod = vehicle.fuelProcessorParts.totalPeriod();
                holder.period_fu_date_tv.setText(
                        Common.toDateString(vehiclePeriod.getStartDate()) + " - " + Common.toDateString(vehiclePeriod.getEndDate())
                );
                holder.days_after_first_tv.setText(vehiclePeriod.periodDays() + "");
                holder.total_filups_tv.setText(vehicle.fuelProcessorParts.totalFillUps() + "");
                holder.partcount_tv.setText(vehicle.fuelProcessorParts.size() + "");
                // ConsumptionID 0 selects totalAvgVpD and any other value totalAvgDpV; the same ID
                // indexes the unit label array, so it must be a valid index there.
                double value = vehicle.ConsumptionID == 0
                        ? vehicle.fuelProcessorParts.totalAvgVpD()
                        : vehicle.fuelProcessorParts.totalAvgDpV();
                // Value and unit are written only when the helper call returns true for this
                // value.
                if (Common.visibleByValue(value, holder.consump_ll, true)) {
                    holder.consump_val_tv.setText(Common.consumption2string(value));
                    holder.consump_nam_tv.setText(Calculator.CONSUMPTION_TXT_S[vehicle.ConsumptionID]);
                }
            }

            // The services block is hidden when there is no processor, no services at all, or
            // neither pending nor expired services.
            if (vehicle.carServiceProcessor == null || vehicle.carServiceProcessor.getTotalServices() <= 0 || (vehicle.carServiceProcessor.getPendingServices() <= 0 && vehicle.carServiceProcessor.getExpiredServices() <= 0)) {
                holder.services_ll.setVisibility(View.GONE);
            } else {
                holder.services_ll.setVisibility(View.VISIBLE);
                // The pending row uses getNotifyPendingServices for both its visibility and its
                // number, while the block above is opened by getPendingServices.
                if (vehicle.carServiceProcessor.getNotifyPendingServices() > 0) {
                    holder.pending_service_ll.setVisibility(View.VISIBLE);
                    holder.service_pending_val_tv.setText(String.format("%d", vehicle.carServiceProcessor.getNotifyPendingServices()));
                } else {
                    holder.pending_service_ll.setVisibility(View.GONE);
                }
                if (vehicle.carServiceProcessor.getExpiredServices() > 0) {
                    holder.expired_service_ll.setVisibility(View.VISIBLE);
                    holder.service_expired_val_tv.setText(String.format("%d", vehicle.carServiceProcessor.getExpiredServices()));
                } else {
                    holder.expired_service_ll.setVisibility(View.GONE);
                }
            }

            LinearLayout listitem_vehicle_ll = view.findViewById(R.id.listitem_vehicle_ll);
            // The expanded group gets the selected color, the others the light background; both
            // branches set it because rows are reused.
            if (isExpanded) {
                listitem_vehicle_ll.setBackgroundColor(ContextCompat.getColor(ListVehicle.this, R.color.color_listitem_selected));
            } else {
                listitem_vehicle_ll.setBackgroundColor(ContextCompat.getColor(ListVehicle.this, R.color.colorBackgroundLight));
            }

            return view;
        }

        @Override
        public View getChildView(int i, int ii, boolean b, View view, ViewGroup viewGroup) {
            ChildHolder holder;
            if (view == null) {
                // Preferences are refreshed only when a new child row is inflated, not when a row
                // is reused.
                Common.refreshPreferences(getApplicationContext());
                view = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.listitem_vehicle_sub, viewGroup, false);
                holder = new ChildHolder(view);
                view.setTag(holder);
            } else {
                holder = (ChildHolder) view.getTag();
            }

            Vehicle vehicle = (Vehicle) getGroup(i);
            // Children are FuelProcessor objects taken from the vehicle's fuel processor parts by
            // child index.
            FuelProcessor passedPart = (FuelProcessor) getChild(i, ii);
            DatePeriod datePeriod = passedPart.datePeriod();
            holder.part_period_tv.setText(
                    Common.toDateString(datePeriod.getStartDate()) + " - " + Common.toDateString(datePeriod.getEndDate())
            );
            holder.note_tv.setText(passedPart.firstFuelLoadNote());
            holder.tot_fuelloads_tv.setText(String.format("%d", passedPart.getSize()));
            // Same unit rule as the group row: ConsumptionID 0 selects averageVpD, other values
            // averageDpV, and the ID indexes the consumption and volume label arrays.
            double value = vehicle.ConsumptionID == 0
                    ? passedPart.averageVpD()
                    : passedPart.averageDpV();
            if (Common.visibleByValue(value, holder.consump_ll, true)) {
                holder.consump_val_tv.setText(Common.consumption2string(value));
                holder.consump_nam_tv.setText(Calculator.CONSUMPTION_TXT_S[vehicle.ConsumptionID]);
            }
            value = passedPart.totalVolume();
            holder.volume_tv.setText(Common.volume2string(value));
            holder.volume_nam_tv.setText(Calculator.VOLUME_TXT_S[vehicle.ConsumptionID]);

            value = passedPart.totalMoney();
            holder.money_tv.setText(Common.money2string(value));
            holder.money_nam_tv.setText(Common.currencyString());

            return view;
        }

        @Override
        public boolean isChildSelectable(int i, int ii) {
            // Child rows cannot be selected; selection works by expanding a group.
            return false;
        }

        @Override
        public void onGroupExpanded(int i) {
            // Collapsing the previously expanded group keeps a single group open; it comes before
            // the state below so that the selection and enabled buttons set here are what remain.
            if (i != lastExpandedGroupPosition) {
                vehicles_elv.collapseGroup(lastExpandedGroupPosition);
            }
            lastExpandedGroupPosition = i;
            setEditorControlsEnabled(true);
            selectedPosition = i;
            super.onGroupExpanded(i);
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            // Collapsing a group that is not the remembered one leaves lastExpandedGroupPosition
            // alone, but the selection is cleared and the buttons disabled in either case.
            if (groupPosition == lastExpandedGroupPosition) {
                lastExpandedGroupPosition = -1;
            }
            setEditorControlsEnabled(false);
            selectedPosition = -1;
            super.onGroupCollapsed(groupPosition);
        }
    }

    /**
     * Computes each vehicle's fuel parts on a background thread and refreshes the list after each
     * one is published; it stops at the next vehicle once cancelled.
     */
    private class VehicleDetailsAsyncTask extends AsyncTask<String, Vehicle, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            for (Vehicle vehicle : vehicles) {
                if (isCancelled()) break;
                FuelProcessorParts fuelProcessorParts = new FuelProcessorParts(getApplicationContext(), vehicle.id);
                fuelProcessorParts.calculate();
                vehicle.fuelProcessorParts = fuelProcessorParts;
                publishProgress(vehicle);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void p) {
            needRefresh = false;
        }

        @Override
        protected void onProgressUpdate(Vehicle... items) {
            // Every published vehicle triggers a full notifyDataSetChanged on the UI thread, so
            // the rows show the newly filled parts.
            vehicleListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Caches the child row's views so getChildView can fill reused rows without repeated lookups.
     */
    private static class ChildHolder {
        public final TextView part_period_tv;
        public final TextView note_tv;
        public final TextView tot_fuelloads_tv;
        public final LinearLayout consump_ll;
        public final TextView consump_val_tv;
        public final TextView consump_nam_tv;
        public final TextView volume_tv;
        public final TextView volume_nam_tv;
        public final TextView money_tv;
        public final TextView money_nam_tv;

        ChildHolder(View itemLayout) {
            part_period_tv = itemLayout.findViewById(R.id.part_period_tv);
            note_tv = itemLayout.findViewById(R.id.note_tv);
            tot_fuelloads_tv = itemLayout.findViewById(R.id.tot_fuelloads_tv);
            consump_ll = itemLayout.findViewById(R.id.consump_ll);
            consump_val_tv = itemLayout.findViewById(R.id.consump_val_tv);
            consump_nam_tv = itemLayout.findViewById(R.id.consump_nam_tv);
            volume_tv = itemLayout.findViewById(R.id.volume_tv);
            volume_nam_tv = itemLayout.findViewById(R.id.volume_nam_tv);
            money_tv = itemLayout.findViewById(R.id.money_tv);
            money_nam_tv = itemLayout.findViewById(R.id.money_nam_tv);
        }
    }

    /**
     * Caches the group row's views so getGroupView can fill reused rows without repeated lookups.
     */
    private static class GroupHolder {
        public final TextView name_tv;
        public final LinearLayout note_ll;
        public final TextView note_tv;
        public final TextView no_fillups_tv;
        public final LinearLayout fullup_data_ll;
        public final TextView period_fu_date_tv;
        public final TextView days_after_first_tv;
        public final TextView total_filups_tv;
        public final LinearLayout consump_ll;
        public final TextView consump_val_tv;
        public final TextView consump_nam_tv;
        public final TextView partcount_tv;
        public final LinearLayout services_ll;
        public final LinearLayout pending_service_ll;
        public final LinearLayout expired_service_ll;
        public final TextView service_pending_val_tv;
        public final TextView service_expired_val_tv;

        GroupHolder(View itemLayout) {
            name_tv = itemLayout.findViewById(R.id.name_tv);
            note_ll = itemLayout.findViewById(R.id.note_ll);
            note_tv = itemLayout.findViewById(R.id.note_tv);
            no_fillups_tv = itemLayout.findViewById(R.id.no_fillups_tv);
            fullup_data_ll = itemLayout.findViewById(R.id.fullup_data_ll);
            period_fu_date_tv = itemLayout.findViewById(R.id.period_fu_date_tv);
            days_after_first_tv = itemLayout.findViewById(R.id.days_after_first_tv);
            total_filups_tv = itemLayout.findViewById(R.id.total_filups_tv);
            consump_ll = itemLayout.findViewById(R.id.consump_ll);
            consump_val_tv = itemLayout.findViewById(R.id.consump_val_tv);
            consump_nam_tv = itemLayout.findViewById(R.id.consump_nam_tv);
            partcount_tv = itemLayout.findViewById(R.id.partcount_tv);
            services_ll = itemLayout.findViewById(R.id.services_ll);
            pending_service_ll = itemLayout.findViewById(R.id.pending_service_ll);
            expired_service_ll = itemLayout.findViewById(R.id.expired_service_ll);
            service_pending_val_tv = itemLayout.findViewById(R.id.service_pending_val_tv);
            service_expired_val_tv = itemLayout.findViewById(R.id.service_expired_val_tv);
        }
    }
}
