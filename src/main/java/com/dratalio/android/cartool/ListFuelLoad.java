/*
 * Shows the fill-up records of one vehicle as an expandable list, one part (period) at a time,
 * with the part chosen in a spinner. Each onResume reloads the vehicle's parts from the database,
 * rebuilds the spinner and list adapters, and restores the selected part and the expanded record.
 * That restore uses either a bundle saved by onSaveInstanceState or the record just saved by
 * EditFuelLoad. Both adapters read the shared fields vehicle, selectedPartNdx, graphVisible and
 * graphType on every redraw, so handlers change those fields and then rebuild or notify the
 * adapters. Expanding a group enables edit and delete; deleting a record or a whole part writes to
 * CtDatabase and reloads the parts.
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
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.util.Locale;

public class ListFuelLoad extends AppCompatActivity {

    /**
     * Log tag passed to Common.LogD.
     */
    private static final String TAG = "ListFuelLoad___";

    /**
     * Preference keys for the graph toggle and the chosen graph type; the graph handlers write
     * both with commit() and onResume reads them back.
     */
    private static final String PREFKEY_GRAPH_VISIBLE = "pref_graph_visible";
    private static final String PREFKEY_GRAPH_TYPE = "pref_graph_type";
    /**
     * Graph types stored as ints under PREFKEY_GRAPH_TYPE. The popup menu maps each value to a
     * menu item, and getGroupView maps it to a pair of per-part figures. NONE hides the graph even
     * while the toggle is on.
     */
    private static final int GRAPH_TYPE_NONE = 0;
    private static final int GRAPH_TYPE_CONSUMPTION = 1;
    private static final int GRAPH_TYPE_PRICEPERVOL = 2;
    private static final int GRAPH_TYPE_DISTPERDAY = 3;
    private static final int GRAPH_TYPE_VOLUMEPERDAY = 4;
    private static final int GRAPH_TYPE_MONEYPERDAY = 5;
    private static final int GRAPH_TYPE_MONEYPERDIST100 = 6;

    /**
     * Bundle keys written by onSaveInstanceState; the int entries are read back in onResume.
     */
    private static final String LIST_STATE = "fuelloads_elv_state";
    private static final String LIST_EXPANDED_NDX = "fuelloads_elv_selected_ndx";
    private static final String LIST_PARTNDX = "fuelloads_part_ndx";
    private static final String LIST_ITEM_POS = "fuelloads_elv_item_pos";
    private static final String LIST_LIST_POS = "fuelloads_elv_list_pos";

    private ImageView top_activity_icon_iv;
    private TextView top_activity_title_tv;
    private ImageButton abt_vehicle_ib;
    private ImageButton abt_navigation_ib;
    private ImageButton abb_new_ib;
    private ImageButton abb_edit_ib;
    private ImageButton abb_delete_ib;
    private ImageButton abb_consumption_ib;
    private ImageButton abb_service_ib;
    private ImageButton abt_calculator_ib;
    private ImageButton abb_flgraphmenu_ib;
    private ImageButton abb_flgraph_cbib;

    private Resources resources;

    /**
     * Fetched again in each onResume because onPause closes it.
     */
    private CtDatabase ctdb;
    private ExpandableListView fuelloads_elv;
    private Spinner fp_period_spin;

    /**
     * Recreated by each setListViewPart and null until the first onResume, which is why the graph
     * handlers test it before notifying.
     */
    private FuelLoadListAdapter fuelLoadListAdapter;

    /**
     * Vehicle passed in the launching intent; its fuelProcessorParts is replaced by a freshly
     * calculated set after every reload or deletion.
     */
    private Vehicle vehicle;

    /**
     * Group index of the expanded record, or -1 when none; edit and delete act on the record at
     * this index.
     */
    private int lastExpandedGroupPosition = -1;
    private int selectedGroupPosition = -1;
    /**
     * Index of the part shown in the spinner and list, or -1 until onResume picks one.
     */
    private int selectedPartNdx = -1;
    /**
     * First visible list position and the pixel top of the first child, captured in
     * onSaveInstanceState and restored from the bundle in onResume.
     */
    private int itemPosition = 0;
    private int listPosition = 0;

    /**
     * Graph state mirrored from preferences in onResume and changed by the graph button and popup
     * menu; getGroupView reads both on each redraw.
     */
    private boolean graphVisible = true;
    private int graphType = GRAPH_TYPE_NONE;

    /**
     * Bundle kept from onCreate or onRestoreInstanceState until onResume reads it and sets this
     * back to null.
     */
    private Bundle mySavedInstanceState = null;
    private boolean needRefresh = true;

    SharedPreferences sharedPreferences;

    /**
     * Record returned by EditFuelLoad on success. onActivityResult sets it before onResume, which
     * selects the record's part and group and then clears it.
     */
    FuelLoad editedFuelLoad = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_fuel_load);

        // The bundle is only stashed here; selections are restored in onResume after the vehicle
        // data has been reloaded.
        if (savedInstanceState != null) {
            mySavedInstanceState = savedInstanceState;
        }

        sharedPreferences = Common.refreshPreferences(this);

        Intent intent = getIntent();
        // The vehicle from the intent is dereferenced without a null check in onResume and by both
        // adapters.
        vehicle = intent.getParcelableExtra(EditVehicle.EXTRA_VEHICLE);

        resources = getResources();

        top_activity_icon_iv = findViewById(R.id.top_activity_icon_iv);
        top_activity_icon_iv.setImageResource(R.drawable.ic_fuel);
        top_activity_title_tv = findViewById(R.id.top_activity_title_tv);
        top_activity_title_tv.setText(R.string.title_fillup);

        abt_vehicle_ib = findViewById(R.id.abt_vehicle_ib);
        abt_vehicle_ib.setOnClickListener(onVehicleClicked);
        abt_navigation_ib = findViewById(R.id.abt_navigation_ib);
        abt_navigation_ib.setOnClickListener(onNavigationClicked);

        abb_new_ib = findViewById(R.id.abb_new_ib);
        abb_new_ib.setOnClickListener(onNewClicked);
        abb_edit_ib = findViewById(R.id.abb_edit_ib);
        abb_edit_ib.setOnClickListener(onEditClicked);
        abb_delete_ib = findViewById(R.id.abb_delete_ib);
        abb_delete_ib.setOnClickListener(onDeleteClicked);
        abb_consumption_ib = findViewById(R.id.abb_consumption_ib);
        // Consumption and service buttons are hidden on this screen.
        abb_consumption_ib.setVisibility(View.GONE);
        abb_service_ib = findViewById(R.id.abb_service_ib);
        abb_service_ib.setVisibility(View.GONE);
        abb_flgraphmenu_ib = findViewById(R.id.abb_flgraphmenu_ib);
        abb_flgraphmenu_ib.setOnClickListener(onGraphMenuButtonClicked);
        abb_flgraph_cbib = findViewById(R.id.abb_flgraph_cbib);
        abb_flgraph_cbib.setOnClickListener(onGraphButtonClicked);
        // The tag holds the graph toggle's Boolean state; setting it here means
        // onGraphButtonClicked never casts a null tag.
        abb_flgraph_cbib.setTag(true);
        // Called with false, so it does not touch the list adapter, which does not exist yet.
        setEditorControlsEnabled(false);

        fuelloads_elv = findViewById(R.id.fuelloads_elv);
        TextView empty_list_tv = findViewById(R.id.empty_list_tv);
        empty_list_tv.setText(R.string.hint_list_fillup_empty);
        // The empty view takes over whenever the list adapter reports zero groups.
        fuelloads_elv.setEmptyView(empty_list_tv);

        fp_period_spin = findViewById(R.id.fp_period_spin);
        fp_period_spin.setOnItemSelectedListener(flPartOnItemSelectedListener);

        ImageButton delete_part_ib = findViewById(R.id.delete_part_ib);
        delete_part_ib.setOnClickListener(onDeletePartClicked);

    } //  ---   onCreate()   ---

    /**
     * Edit follows the flag directly. Delete is also refused when PrevNextFuelLoad reports the
     * expanded record as a middle one of the selected part. With enabled true and a group
     * expanded, the list adapter must already exist, because the record is fetched from it.
     */
    private void setEditorControlsEnabled(boolean enabled) {
        boolean deleteEnabled = enabled;
        if (enabled && lastExpandedGroupPosition >= 0) {
            FuelLoad fl = (FuelLoad) fuelLoadListAdapter.getGroup(lastExpandedGroupPosition);
            FuelProcessor fp = vehicle.fuelProcessorParts.part(selectedPartNdx);
            PrevNextFuelLoad flPrevNext = new PrevNextFuelLoad(fp, fl);
            deleteEnabled = !flPrevNext.isMiddle();
        }
        Common.enableView(abb_edit_ib, enabled);
        Common.enableView(abb_delete_ib, deleteEnabled);
    }

    /**
     * Spinner adapter with one item per part of the vehicle; position i is the part index and also
     * the item id.
     */
    private class FlPeriodAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return vehicle.fuelProcessorParts.size();
        }

        @Override
        public Object getItem(int i) {
            return vehicle.fuelProcessorParts.part(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates a new view on every call instead of reusing the passed one. The view shows the
         * part's date range over two lines and its average consumption.
         */
        @Override
        public View getView(int position, View spinner_item, ViewGroup parent) {
            // создаѐм и заполняем шаблон Спиннера
            spinner_item = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.listitem_fuelload_spinner, parent, false);
            LinearLayout consumption_ll = spinner_item.findViewById(R.id.consumption_ll);
            TextView part_period_tv = spinner_item.findViewById(R.id.part_period_tv);
            TextView consump_val_tv = spinner_item.findViewById(R.id.consump_val_tv);
            TextView consump_nam_tv = spinner_item.findViewById(R.id.consump_nam_tv);
            // заполняем данные в шаблоне
            FuelProcessor fp = (FuelProcessor) getItem(position);
            DatePeriod dp = fp.datePeriod();
            part_period_tv.setText(Common.toDateString(dp.getStartDate()) +
                    " - \n" + Common.toDateString(dp.getEndDate()));

            // consumption calculate
            double consumption;
            // ConsumptionID 0 selects the volume-per-distance average and any other value the
            // distance-per-volume average; the same index picks the unit label from
            // CONSUMPTION_TXT_S.
            if (vehicle.ConsumptionID == 0) {
                consumption = fp.averageVpD();
            } else {
                consumption = fp.averageDpV();
            }
            // The value and unit texts are set only when visibleByValue returns true for this
            // consumption.
            if (Common.visibleByValue(consumption, consumption_ll, true)) {
                consump_val_tv.setText(Common.consumption2string(consumption));
                consump_nam_tv.setText(Calculator.CONSUMPTION_TXT_S[vehicle.ConsumptionID]);
            }

            return spinner_item;
        }
    }

    /**
     * A new adapter makes the spinner rebuild its items from the current fuelProcessorParts; it is
     * called after every reload that can change the number of parts.
     */
    private void setSpinnerPeriodAdapter() {
        FlPeriodAdapter fpa = new FlPeriodAdapter();
        fp_period_spin.setAdapter(fpa);
    }

    private AdapterView.OnItemSelectedListener flPartOnItemSelectedListener =
            new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The comparison is with the part selected before. A different part opens with
            // every group collapsed; re-selecting the same part (as onResume does) re-expands the
            // remembered group.
            int oldPartNdx = selectedPartNdx;
            selectedPartNdx = position;
            if (position != oldPartNdx) {
                setListViewPart(-1);
            } else {
                setListViewPart(lastExpandedGroupPosition);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    private View.OnTouchListener onPeriodSpinnerTouched = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return false;
        }
    };

    /**
     * Installs a fresh list adapter, which drops all expansion state, then either expands the
     * given group or resets the expanded index. Editing is disabled first; expanding a group runs
     * the adapter's onGroupExpanded, which turns editing back on for that record. For example,
     * after onResume restores lastExpandedGroupPosition 4, setListViewPart(4) shows the part with
     * record 4 open and edit enabled.
     */
    private void setListViewPart(int expandGroup) {
        fuelloads_elv.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
        fuelLoadListAdapter = new FuelLoadListAdapter();
        fuelloads_elv.setAdapter(fuelLoadListAdapter);

        setEditorControlsEnabled(false);

        if (expandGroup >= 0) {
            fuelloads_elv.expandGroup(expandGroup);
        } else {
            // With no group to open no record is selected, so edit and delete stay disabled.
            lastExpandedGroupPosition = -1;
            for (int i = 0; i < fuelLoadListAdapter.getGroupCount() - 1; i++) {
                fuelloads_elv.collapseGroup(i);
            }
        }
    }

    ExpandableListView.OnChildClickListener onChildClicked = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View view, int groupPos, int childPos, long l) {
            // The child's packed position is turned into a flat index because setItemChecked works
            // on flat list positions; returning false leaves further click handling to the list.
            int iFlatPosition = parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPos, childPos));
            parent.setItemChecked(iFlatPosition, true);
            setEditorControlsEnabled(true);
            return false;
        }
    };

    /**
     * Rebuilds the parts for this vehicle from the database and runs calculate before the adapters
     * read any per-record figures. With no parts at all, the vehicle list is started in a cleared
     * task.
     */
    private void reloadVehicleData() {
        FuelProcessorParts fpParts = new FuelProcessorParts(getApplicationContext(), vehicle.id);
        if (fpParts.size() == 0) {
            gotoVehicleList();
        }
        fpParts.calculate();
        vehicle.fuelProcessorParts = fpParts;
    }

    @Override
    public void onResume() {
        super.onResume();

        Common.refreshPreferences(this, sharedPreferences, true);

        // The toggle defaults to on and the graph type to consumption when nothing is stored yet.
        graphVisible = sharedPreferences.getBoolean(PREFKEY_GRAPH_VISIBLE, true);
        setGraphButtonChecked(graphVisible);

        graphType = sharedPreferences.getInt(PREFKEY_GRAPH_TYPE, GRAPH_TYPE_CONSUMPTION);

        // The saved bundle is read on the first resume after a restore only, so a restored
        // selection wins over the defaults set above and later choices are kept.
        if (mySavedInstanceState != null) {
            selectedPartNdx = mySavedInstanceState.getInt(LIST_PARTNDX);
            lastExpandedGroupPosition = mySavedInstanceState.getInt(LIST_EXPANDED_NDX);
            itemPosition = mySavedInstanceState.getInt(LIST_ITEM_POS);
            listPosition = mySavedInstanceState.getInt(LIST_LIST_POS);
            mySavedInstanceState = null;
        }

        ctdb = CtDatabase.getInstance(this);

        // Order matters here: the parts are reloaded before the spinner and list adapters are
        // built, because both read vehicle.fuelProcessorParts.
        reloadVehicleData();

        showCarParams();

        setSpinnerPeriodAdapter();
        // With 3 parts and nothing restored, part index 2 is shown.
        if (selectedPartNdx < 0) {  // not was current item
            selectedPartNdx = vehicle.fuelProcessorParts.size() - 1; // -> last part element
        }
        // After a successful edit, the list jumps to the record just saved. If the record lies in
        // another part, that part is selected and the scroll values are reset. For example, with
        // part 2 shown and the record at index 5 of part 0, selectedPartNdx becomes 0 and group 5
        // is expanded. In the same part, only the expanded group and the first visible position
        // change.
        if (editedFuelLoad != null) {
            FuelProcessor fp = vehicle.fuelProcessorParts.partOf(editedFuelLoad);
            int fpNdx = vehicle.fuelProcessorParts.indexOfPart(fp);
            if (selectedPartNdx != fpNdx) {
                selectedPartNdx = fpNdx;
                lastExpandedGroupPosition = fp.indexOfFL(editedFuelLoad);
                itemPosition = 0;
                listPosition = 0;
            } else {
                lastExpandedGroupPosition = vehicle.fuelProcessorParts.part(selectedPartNdx).indexOfFL(editedFuelLoad);
                listPosition = lastExpandedGroupPosition;
            }
        }
        // The list is built before setSelection so that its adapter already reads the final part
        // index. The selection callback then sees the same index and re-expands the remembered
        // group.
        setListViewPart(lastExpandedGroupPosition);

        fp_period_spin.setSelection(selectedPartNdx);

        // Cleared so that a later resume without a new edit keeps the user's own selection.
        editedFuelLoad = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with CtDatabase.getInstance in onResume.
        ctdb.close();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        // Replaces any bundle kept from onCreate; onResume consumes it.
        mySavedInstanceState = savedInstanceState;
        Common.LogD(TAG, "onRestoreInstanceState: ");
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putParcelable(LIST_STATE, fuelloads_elv.onSaveInstanceState());
        // The part index is taken from the spinner. The scroll state is the first visible flat
        // position plus the pixel top of the first child view, or 0 when the list shows no
        // children.
        savedInstanceState.putInt(LIST_PARTNDX, fp_period_spin.getSelectedItemPosition());
        savedInstanceState.putInt(LIST_EXPANDED_NDX, lastExpandedGroupPosition);
        listPosition = fuelloads_elv.getFirstVisiblePosition();
        savedInstanceState.putInt(LIST_LIST_POS, listPosition);
        View v = fuelloads_elv.getChildAt(0);
        itemPosition = (v == null) ? 0 : v.getTop();
        savedInstanceState.putInt(LIST_ITEM_POS, itemPosition);

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * REQUEST_EDIT_FUELLOAD is the request code used by both the new and the edit buttons; only a
     * successful save is picked up.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if ((requestCode == EditFuelLoad.REQUEST_EDIT_FUELLOAD) && (resultCode == RESULT_OK)) {
            editedFuelLoad = intent.getParcelableExtra(EditFuelLoad.EXTRA_FUELLOAD);
            Common.LogD(TAG, "onActivityResult editedFL: " + editedFuelLoad);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shows the app's own menu through Common and returns false, so the system options menu is
        // not displayed.
        Common.applicationMenuShow(this, Common.APPMENU_BOTTOMCENTER);
        return (false);
    }

    private void showCarParams() {
        ((TextView) findViewById(R.id.name_tv)).setText(vehicle.Name);
    }

    private View.OnClickListener onNavigationClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Common.applicationMenuShow(ListFuelLoad.this, Common.APPMENU_TOPRIGHT);
        }
    };

    private View.OnClickListener onNewClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A blank FuelLoad tied to this vehicle marks a new record; the currently shown part
            // index goes along with it.
            Intent intent = new Intent(ListFuelLoad.this, EditFuelLoad.class);
            FuelLoad newFuelLoad = new FuelLoad();
            newFuelLoad.VehicleID = vehicle.id;
            intent.putExtra(EditFuelLoad.EXTRA_FUELLOAD, newFuelLoad); // for new record
            intent.putExtra(EditFuelLoad.EXTRA_FPP_PART_NDX, selectedPartNdx);
            startActivityForResult(intent, EditFuelLoad.REQUEST_EDIT_FUELLOAD);
        }
    };

    private View.OnClickListener onEditClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without an expanded group there is no record to edit, so the click is ignored.
            if (lastExpandedGroupPosition < 0) return;
            FuelLoad selectedFuelLoad = (FuelLoad) fuelLoadListAdapter.getGroup(lastExpandedGroupPosition);
            Intent intent = new Intent(ListFuelLoad.this, EditFuelLoad.class);
            intent.putExtra(EditFuelLoad.EXTRA_FUELLOAD, selectedFuelLoad); // for edit current record
            intent.putExtra(EditFuelLoad.EXTRA_FPP_PART_NDX, selectedPartNdx);
            startActivityForResult(intent, EditFuelLoad.REQUEST_EDIT_FUELLOAD);
        }
    };

    private View.OnClickListener onDeleteClicked = new View.OnClickListener() {
        // Record and part are kept in fields, so the dialog's yes-callback deletes what was
        // selected when the button was pressed.
        private FuelLoad selectedFuelLoad;
        private FuelProcessor fuelProcessor;
        private PrevNextFuelLoad flPrevNext;

        @Override
        public void onClick(View view) {
            if (lastExpandedGroupPosition < 0) return;
            selectedFuelLoad = (FuelLoad) fuelLoadListAdapter.getGroup(lastExpandedGroupPosition);
            fuelProcessor = vehicle.fuelProcessorParts.part(selectedPartNdx);

            // The confirmation text shows the record's full date.
            String alertMessage = String.format(
                    getString(R.string.txt_delete_record), Common.toFullDateString(selectedFuelLoad.LoadDate));

            new AlertDialog.Builder(ListFuelLoad.this)
                    .setTitle(resources.getString(R.string.txt_delete))
                    .setMessage(alertMessage)
                    .setIcon(R.drawable.ic_warning)
                    .setPositiveButton(R.string.txt_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            deleteFuelLoad(selectedFuelLoad, fuelProcessor);
                        }
                    })
                    .setNegativeButton(R.string.txt_no, null)
                    .show();
        }
    };

    private View.OnClickListener onVehicleClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            gotoVehicleList();
        }
    };

    /**
     * NEW_TASK together with CLEAR_TASK removes this activity and the rest of the task, leaving
     * the vehicle list as the only screen.
     */
    private void gotoVehicleList() {
        Intent intent = new Intent(this, ListVehicle.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Deletes one record, then reloads and recalculates all parts of the vehicle. PrevNextFuelLoad
     * is built before the delete, while the record still has its neighbours in the part.
     */
    private void deleteFuelLoad(FuelLoad delFuelLoad, FuelProcessor fuelProcessor) {
        PrevNextFuelLoad flPrevNext = new PrevNextFuelLoad(fuelProcessor, delFuelLoad);
        // If the deleted record starts a part, the next record takes over the new-part flag
        if (delFuelLoad.NewPart && flPrevNext.nextFuelLoad.valid()) {
            flPrevNext.nextFuelLoad.NewPart = true;
            ctdb.updateFuelLoad(flPrevNext.nextFuelLoad);
        }

        ctdb.deleteFuelLoad(delFuelLoad.id);
        Common.showInfo(ListFuelLoad.this, getResources().getString(R.string.info_record_deleted));
        // Collapsing the deleted record's group runs onGroupCollapsed, which clears
        // lastExpandedGroupPosition and disables edit and delete.
        fuelloads_elv.collapseGroup(lastExpandedGroupPosition);

        itemPosition = 0;
        // A new parts object is built rather than updating the old one, so fuelProcessor still
        // describes the part as it was before the delete.
        FuelProcessorParts fp_parts = new FuelProcessorParts(this, vehicle.id);
        fp_parts.calculate();
        vehicle.fuelProcessorParts = fp_parts;
        // No record is left in any part, so the vehicle list is opened instead.
        if (fp_parts.size() < 1) {
            onVehicleClicked.onClick(null);
            return;
        }
        // A size of 1 in the old part object means the deleted record was its only one and the
        // part has gone, so the spinner is rebuilt on part 0. Otherwise the list is only redrawn
        // from the new parts.
        if (fuelProcessor.getSize() == 1) { //last record of part
            selectedPartNdx = 0;
            setSpinnerPeriodAdapter();
        } else {
            fuelLoadListAdapter.notifyDataSetChanged();
        }
    } //  ---   deleteFuelLoad()   ---

    /**
     * Builds the graph type popup on each click, checks the item of the type stored in
     * preferences, and relabels the money-per-100-distance item with the vehicle's distance unit.
     */
    private View.OnClickListener onGraphMenuButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Common.LogD(TAG, "onGraphMenuButtonClicked");
            PopupMenu flPopupMenu = new PopupMenu(ListFuelLoad.this, abb_flgraphmenu_ib);
            flPopupMenu.getMenuInflater().inflate(R.menu.flgraph_menu, flPopupMenu.getMenu());

            // Read from the default preferences rather than from the graphType field, which this
            // local name shadows.
            int graphType = PreferenceManager.getDefaultSharedPreferences(ListFuelLoad.this).
                    getInt(PREFKEY_GRAPH_TYPE,GRAPH_TYPE_CONSUMPTION);

            // The format gets an empty first argument and the unit name from DISTANCE_TXT_S,
            // indexed by ConsumptionID.
            flPopupMenu.getMenu().findItem(R.id.flgraph_moneyperdist100_item).
                    setTitle(String.format(getString(R.string.txt_money_per_dist100),
                    "", Calculator.DISTANCE_TXT_S[vehicle.ConsumptionID]));

            MenuItem pmi = null;
            switch (graphType) {
                case GRAPH_TYPE_NONE:
                    pmi = flPopupMenu.getMenu().findItem(R.id.flgraph_none_item);
                    break;
                case GRAPH_TYPE_CONSUMPTION:
                    pmi = flPopupMenu.getMenu().findItem(R.id.flgraph_consumption_item);
                    break;
                case GRAPH_TYPE_PRICEPERVOL:
                    pmi = flPopupMenu.getMenu().findItem(R.id.flgraph_pricepervolume_item);
                    break;
                case GRAPH_TYPE_DISTPERDAY:
                    pmi = flPopupMenu.getMenu().findItem(R.id.flgraph_distperday_item);
                    break;
                case GRAPH_TYPE_VOLUMEPERDAY:
                    pmi = flPopupMenu.getMenu().findItem(R.id.flgraph_volumeperday_item);
                    break;
                case GRAPH_TYPE_MONEYPERDAY:
                    pmi = flPopupMenu.getMenu().findItem(R.id.flgraph_moneyperday_item);
                    break;
                case GRAPH_TYPE_MONEYPERDIST100:
                    pmi = flPopupMenu.getMenu().findItem(R.id.flgraph_moneyperdist100_item);
                    break;
            }

            pmi.setChecked(true);
            flPopupMenu.setOnMenuItemClickListener(onFlGraphMenuItemClicked);
            flPopupMenu.show();
        }
    };

    /**
     * Maps the chosen item back to a graph type constant, with any unmatched id falling back to
     * consumption. The type is stored with a synchronous commit and the list is redrawn so
     * getGroupView uses it. Returning false leaves the event to other handlers.
     */
    private PopupMenu.OnMenuItemClickListener onFlGraphMenuItemClicked = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            int id = menuItem.getItemId();
            int flgraphType = GRAPH_TYPE_CONSUMPTION;
            if (id == R.id.flgraph_none_item) {
                flgraphType = GRAPH_TYPE_NONE;
            } else if (id == R.id.flgraph_consumption_item) {
                flgraphType = GRAPH_TYPE_CONSUMPTION;
            } else if (id == R.id.flgraph_pricepervolume_item) {
                flgraphType = GRAPH_TYPE_PRICEPERVOL;
            } else if (id == R.id.flgraph_distperday_item) {
                flgraphType = GRAPH_TYPE_DISTPERDAY;
            } else if (id == R.id.flgraph_volumeperday_item) {
                flgraphType = GRAPH_TYPE_VOLUMEPERDAY;
            } else if (id == R.id.flgraph_moneyperday_item) {
                flgraphType = GRAPH_TYPE_MONEYPERDAY;
            } else if (id == R.id.flgraph_moneyperdist100_item) {
                flgraphType = GRAPH_TYPE_MONEYPERDIST100;
            }

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                    ListFuelLoad.this).edit();
            editor.putInt(PREFKEY_GRAPH_TYPE, flgraphType);
            editor.commit();

            graphType = flgraphType;
            if (fuelLoadListAdapter != null) fuelLoadListAdapter.notifyDataSetChanged();

            return false;
        }
    };

    /**
     * The button's tag carries the checked state; a click flips it, updates the view through
     * setGraphButtonChecked and stores the new state so onResume restores it.
     */
    private View.OnClickListener onGraphButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean buttonChecked = (Boolean) abb_flgraph_cbib.getTag();
            buttonChecked = !buttonChecked;
            setGraphButtonChecked(buttonChecked);

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                    ListFuelLoad.this).edit();
            editor.putBoolean(PREFKEY_GRAPH_VISIBLE, buttonChecked);
            editor.commit();
        }
    };

    /**
     * Keeps the tag, background and graphVisible in step and redraws the list when one exists;
     * onResume calls this before the first adapter is set, hence the null test.
     */
    private void setGraphButtonChecked(boolean visible) {
        abb_flgraph_cbib.setTag(visible);
        abb_flgraph_cbib.setBackgroundResource(visible ?
                R.drawable.button_x_pressed : R.drawable.button_x_normal);

        graphVisible = visible;
        if (fuelLoadListAdapter != null) fuelLoadListAdapter.notifyDataSetChanged();
    }

    private View.OnClickListener onDeletePartClicked = new View.OnClickListener() {
        // selPartPos is kept in a field so the yes-callback deletes the part that was shown when
        // the dialog opened; the message states how many records that part holds.
        int selPartPos;

        @Override
        public void onClick(View view) {
            selPartPos = fp_period_spin.getSelectedItemPosition();
            int recCount = vehicle.fuelProcessorParts.part(selPartPos).getSize();
            String alert = String.format(resources.getString(R.string.alert_delete_flpart), recCount) +
                    "\n" + resources.getString(R.string.alert_delete_anyway);

            new AlertDialog.Builder(ListFuelLoad.this)
                    .setTitle(resources.getString(R.string.txt_delete) + ": " + resources.getString(R.string.txt_period_fillup))
                    .setMessage(alert)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.txt_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            deletePart(selPartPos);
                        }
                    })
                    .setNegativeButton(R.string.txt_no, null)
                    .show();
        }
    };

    /**
     * Deletes every record of the part currently selected in the spinner, one at a time, then
     * rebuilds the parts from the database. If none remain, the vehicle list is opened; otherwise
     * the first part is shown with all groups collapsed.
     */
    private void deletePart(int partNdx) {
        FuelProcessor delFP = vehicle.fuelProcessorParts.part(fp_period_spin.getSelectedItemPosition());
        for (FuelLoad fl:delFP.getList()
             ) {
            ctdb.deleteFuelLoad(fl.id);
        }
        Common.showInfo(ListFuelLoad.this, getResources().getString(R.string.info_period_deleted));

        FuelProcessorParts fp_parts = new FuelProcessorParts(this, vehicle.id);
        if (fp_parts.size() == 0) {
            onVehicleClicked.onClick(null);
            return;
        }

        vehicle.fuelProcessorParts = fp_parts;
        // calculate runs before the spinner and list adapters are rebuilt, since both read
        // computed figures.
        vehicle.fuelProcessorParts.calculate();
        selectedPartNdx = 0;
        setSpinnerPeriodAdapter();
        setListViewPart(-1);
    }

    private View.OnClickListener onCalculatorClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the unit converter without waiting for a result.
            Intent intent = new Intent(ListFuelLoad.this, UConverter.class);
            startActivity(intent);
        }
    };

    /**
     * Expandable adapter over the records of the selected part: each group is one FuelLoad with
     * exactly one child showing its details. Every call reads selectedPartNdx and
     * vehicle.fuelProcessorParts anew, so the list follows a part change once the adapter is
     * replaced or notified.
     */
    public class FuelLoadListAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            FuelProcessor fpf = vehicle.fuelProcessorParts.part(selectedPartNdx);
            // A null part shows as an empty list.
            if (fpf == null) return 0;
            return fpf.getList().size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every record has exactly one detail child.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return vehicle.fuelProcessorParts.part(selectedPartNdx).getList().get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getGroup(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are all 0 and not stable, so the list tracks groups only by position.
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * Builds the summary row of one record: the date, the consumption for this fill-up, the
         * more precise consumption when available, the note while collapsed, and an optional bar
         * graph. Views are recycled through a GroupHolder kept in the row's tag.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View listItem, ViewGroup parent) {

            GroupHolder holder;
            if (listItem == null) {
                listItem = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.listitem_fuelload, parent, false);
                holder = new GroupHolder(listItem);
                listItem.setTag(holder);
            } else {
                holder = (GroupHolder) listItem.getTag();
            }

            FuelProcessor fp = vehicle.fuelProcessorParts.part(selectedPartNdx);
            FuelLoad fuelLoad = (FuelLoad) getGroup(groupPosition);

            // consumption calculate
            double consumption;
            // ConsumptionID 0 shows volume per 100 distance for this record, any other value
            // distance per volume.
            if (vehicle.ConsumptionID == 0) {
                consumption = fp.getVolume100Dist(groupPosition);
            } else {
                consumption = fp.getDistPerVolume(groupPosition);
            }

            // graph set ---------------------------------------------------------- graph ------
            double curValue, minValue, maxValue;
            // Each graph type pairs the part's min and max of a figure with this record's value.
            // An unknown type sets all three to -1, which setGraphValues rejects because max is
            // not above min, so the graph is hidden.
            if (graphVisible && graphType != GRAPH_TYPE_NONE) {
                holder.graph_ll.setVisibility(View.VISIBLE);
                if (graphType == GRAPH_TYPE_CONSUMPTION) {
                    minValue = vehicle.ConsumptionID == 0 ? fp.minmaxVolumePer100Distance()[0] : fp.minmaxDistancePerVolume()[0];
                    maxValue = vehicle.ConsumptionID == 0 ? fp.minmaxVolumePer100Distance()[1] : fp.minmaxDistancePerVolume()[1];
                    curValue = consumption;
                } else if (graphType == GRAPH_TYPE_PRICEPERVOL) {
                    minValue = fp.minmaxPricePerVolume()[0];
                    maxValue = fp.minmaxPricePerVolume()[1];
                    curValue = fp.getPricePerVolume(groupPosition);
                } else if (graphType == GRAPH_TYPE_DISTPERDAY) {
                    minValue = fp.minmaxDistancePerDay()[0];
                    maxValue = fp.minmaxDistancePerDay()[1];
                    curValue = fp.getPerdayDistance(groupPosition);
                } else if (graphType == GRAPH_TYPE_VOLUMEPERDAY) {
                    minValue = fp.minmaxVolumePerDay()[0];
                    maxValue = fp.minmaxVolumePerDay()[1];
                    curValue = fp.getPerdayVolume(groupPosition);
                } else if (graphType == GRAPH_TYPE_MONEYPERDAY) {
                    minValue = fp.minmaxMoneyPerDay()[0];
                    maxValue = fp.minmaxMoneyPerDay()[1];
                    curValue = fp.getPerdayMoney(groupPosition);
                } else if (graphType == GRAPH_TYPE_MONEYPERDIST100) {
                    minValue = fp.minmaxMoneyPerDistance100()[0];
                    maxValue = fp.minmaxMoneyPerDistance100()[1];
                    curValue = fp.getPrecisionMoneyPerDistance100(groupPosition);
                } else {
                    minValue = curValue = maxValue = -1;
                    holder.graph_ll.setVisibility(View.GONE);
                }

                setGraphValues(holder.graph_ll, holder.graph_color_ll, holder.graph_transparent_ll,
                        holder.graphvalue_tv, minValue, maxValue, curValue);
            } else {
                holder.graph_ll.setVisibility(View.GONE);
            }


            holder.date_tv.setText(Common.toDateString(fuelLoad.LoadDate));

            // INVISIBLE rather than GONE keeps the precise value's space in the row when it is not
            // shown.
            if (fp.isPrecisionUsedVolume(groupPosition)) {
                holder.consumption_prec_ll.setVisibility(View.VISIBLE);
                double consum_prec_value = (vehicle.ConsumptionID == 0 ?
                        fp.getPrecisionVolume100Dist(groupPosition) :
                        fp.getPrecisionDistPerVolume(groupPosition));
                holder.consump_prec_val_tv.setText(Common.consumption2string(consum_prec_value));
            } else {
                holder.consumption_prec_ll.setVisibility(View.INVISIBLE);
            }

            if (Common.visibleByValue(consumption, holder.consumption_avg_ll, true)) {
                holder.consump_val_tv.setText(Common.consumption2string(consumption));
                holder.consump_nam_tv.setText(Calculator.CONSUMPTION_TXT_S[vehicle.ConsumptionID]);
            }

            // note is shown in the group row only while collapsed
            boolean showNote = (fuelLoad.Note.length() > 0 && !isExpanded);
            if (Common.visibilityByexpression(showNote, holder.note_ll, false)) {
                holder.note_tv.setVisibility(View.VISIBLE);
                holder.note_tv.setText(fuelLoad.Note);
            }

            LinearLayout listitem_fuelload_ll = listItem.findViewById(R.id.listitem_fuelload_ll);
            // The expanded record gets the selected colour and the others the light background;
            // the colour is set on every bind because rows are recycled.
            if (isExpanded) {
                listitem_fuelload_ll.setBackgroundColor(ContextCompat.getColor(ListFuelLoad.this, R.color.color_listitem_selected));
            } else {
                listitem_fuelload_ll.setBackgroundColor(ContextCompat.getColor(ListFuelLoad.this, R.color.colorBackgroundLight));
            }

            return (listItem);
        }

        /**
         * Fills the detail view of a record from the part's computed figures; groupPosition alone
         * picks the record since each group has one child. Each optional row is set visible or
         * gone on every bind, because views are reused across records.
         */
        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View listItem, ViewGroup parent) {

            ChildHolder holder;
            if (listItem == null) {
                Common.refreshPreferences(getApplicationContext());
                // inflate view from listitem_fuelload_sub layout resource
                LayoutInflater li = LayoutInflater.from(getApplicationContext());
                listItem = li.inflate(R.layout.listitem_fuelload_sub, parent, false);

                holder = new ChildHolder(listItem);
                listItem.setTag(holder);
            } else {
                holder = (ChildHolder) listItem.getTag();
            }

            FuelProcessor fp = vehicle.fuelProcessorParts.part(selectedPartNdx);
            FuelLoad fuelload = fp.getFuelLoad(groupPosition);

            holder.odometer_val_tv.
                    setText(Common.odometer2string(fuelload.Odometer));

            holder.odometer_nam_tv.
                    setText(Calculator.DISTANCE_TXT_S[vehicle.ConsumptionID]);

            holder.volume_val_tv.
                    setText(Common.volume2string(fp.getVolume(groupPosition)));

            holder.volume_nam_tv.
                    setText(Calculator.VOLUME_TXT_S[vehicle.ConsumptionID]);

            // visibility
            if (Common.visibleByValue(fuelload.Money, holder.money_ll)) {
                holder.money_val_tv.
                        setText(Common.money2string(fp.getMoney(groupPosition)));
                holder.money_nam_tv.
                        setText(Common.currencyString());
            }

            // visibility
            boolean showNote = (fuelload.Note.length() > 0);
            if (Common.visibilityByexpression(showNote, holder.note_ll,false)) {
                holder.note_tv.setVisibility(View.VISIBLE);
                holder.note_tv.setText(fuelload.Note);
            }

            // Derived rows appear only for a positive number. NaN fails both tests and hides the
            // row, as do zero and negative values.
            double pricePerVolume = fp.getPricePerVolume(groupPosition);
            if (!Double.isNaN(pricePerVolume) && pricePerVolume > 0) {
                holder.pricepervolume_tr.setVisibility(View.VISIBLE);
                holder.pricepervolume_val_tv.
                        setText(Common.money2string(pricePerVolume));
            } else {
                holder.pricepervolume_tr.setVisibility(View.GONE);
            }

            double moneyPer100Distance = fp.getPrecisionMoneyPerDistance100(groupPosition);
            if (!Double.isNaN(moneyPer100Distance) && moneyPer100Distance > 0) {
                holder.moneyperdist100_tr.setVisibility(View.VISIBLE);
                holder.moneyperdist100_val_tv.
                        setText(Common.money2string(fp.getPrecisionMoneyPerDistance100(groupPosition)));
                holder.moneyperdist100_nam_tv.
                        setText(String.format(getString(R.string.txt_money_per_dist100),
                                "", Calculator.DISTANCE_TXT_S[vehicle.ConsumptionID]));
            } else {
                holder.moneyperdist100_tr.setVisibility(View.GONE);
            }

            double perdayDistance = fp.getPerdayDistance(groupPosition);
            if (!Double.isNaN(perdayDistance) && perdayDistance > 0) {
                holder.distperday_tr.setVisibility(View.VISIBLE);
                holder.distperday_val_tv.
                        setText(Common.money2string(perdayDistance));
            } else {
                holder.distperday_tr.setVisibility(View.GONE);
            }

            double perdayVolume = fp.getPerdayVolume(groupPosition);
            if (!Double.isNaN(perdayVolume) && perdayVolume > 0) {
                holder.volperday_tr.setVisibility(View.VISIBLE);
                holder.volperday_val_tv.
                        setText(Common.volume2string(perdayVolume));
            } else {
                holder.volperday_tr.setVisibility(View.GONE);
            }

            double perdayMoney = fp.getPerdayMoney(groupPosition);
            if (!Double.isNaN(perdayMoney) && perdayMoney > 0) {
                holder.moneyperday_tr.setVisibility(View.VISIBLE);
                holder.moneyperday_val_tv.
                        setText(Common.money2string(perdayMoney));
            } else {
                holder.moneyperday_tr.setVisibility(View.GONE);
            }

            Common.LogD(TAG, "moneyPer100Distance: " + fp.getPrecisionMoneyPerDistance100(groupPosition) + "");

            // The last record of the part gets no calculated block; every other record shows
            // distances, days and totals.
            if (groupPosition == fp.getSize() - 1) {
                holder.calculated_values_ll.setVisibility(View.GONE);
            } else {
                holder.calculated_values_ll.setVisibility(View.VISIBLE);

                holder.distance_last_tv.
                        setText(Common.odometer2string(fp.getDistanceToNextFillFact(groupPosition)));
                holder.distance_total_tv.
                        setText(Common.odometer2string(fp.getDistanceTotalFact(groupPosition)));
                holder.distance_nam_tv.
                        setText(Calculator.DISTANCE_TXT_S[vehicle.ConsumptionID]);

                holder.distance_last_odo_tv.
                        setText(Common.odometer2string(fp.getDistanceToNextFillOdo(groupPosition)));
                holder.distance_total_odo_tv.
                        setText(Common.odometer2string(fuelload.fDistance));
                holder.distance_nam_odo_tv.
                        setText(Calculator.DISTANCE_TXT_S[vehicle.ConsumptionID]);

                // visibility
                boolean isShowFactDist = !((long) fuelload.fLastDistanceFact == fuelload.fLastDistance &&
                        (long) fuelload.fDistanceFact == fuelload.fDistance);
                if (!isShowFactDist) {
                    holder.fact_distance_tr.setVisibility(View.GONE);
                } else {
                    holder.fact_distance_tr.setVisibility(View.VISIBLE);
                    if ((long) fuelload.fLastDistanceFact == fuelload.fLastDistance) {
                        holder.distance_last_tv.setVisibility(View.GONE);
                    } else {
                        holder.distance_last_tv.setVisibility(View.VISIBLE);
                    }
                }

                holder.days_last_tv.
                        setText(String.format("%d", fuelload.fLastDays));
                holder.days_total_tv.
                        setText(String.format("%d", fuelload.fDays));
                holder.volume_total_tv.
                        setText(Common.volume2string(fuelload.fVolume));
                holder.volume_total_nam_tv.
                        setText(Calculator.VOLUME_TXT_S[vehicle.ConsumptionID]);
            }

            return (listItem);
        }

        /**
         * Keeps one record open at a time. The previous group is collapsed first, and its callback
         * clears the index and disables editing. The new index is then stored before
         * setEditorControlsEnabled reads it. For example, with group 2 open, expanding group 5
         * collapses 2 and leaves lastExpandedGroupPosition at 5 with edit enabled.
         */
        @Override
        public void onGroupExpanded(int groupPosition) {
            if (groupPosition != lastExpandedGroupPosition) {
                fuelloads_elv.collapseGroup(lastExpandedGroupPosition);
            }
            lastExpandedGroupPosition = groupPosition;
            setEditorControlsEnabled(true);
            selectedGroupPosition = groupPosition;
            super.onGroupExpanded(groupPosition);
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            // Only the tracked group clears the index; collapsing any other group leaves the index
            // unchanged, though editing is disabled in both cases.
            if (groupPosition == lastExpandedGroupPosition) {
                lastExpandedGroupPosition = -1;
            }
            setEditorControlsEnabled(false);
            selectedGroupPosition = -1;
            super.onGroupCollapsed(groupPosition);
        }
    } //  ---   FuelLoadListAdapter  CLASS   ---

    /**
     * Draws a horizontal bar from two weighted layouts whose weights sum to the range plus one
     * seventh of it. Values outside [min, max], NaN, or an empty range hide the graph. For
     * example, min 0, max 7 and value 3.5 give scaleSize 1, wValue 3.5 + 1/1.1 ≈ 4.41 and wMax 8,
     * so graph_color_ll gets weight ≈ 3.59 and graph_transparent_ll ≈ 4.41. At value = min the
     * weights are ≈ 7.09 and 0.91, and at value = max ≈ 0.09 and 7.91.
     */
    private void setGraphValues(
            LinearLayout graph_ll, LinearLayout graph_color_ll, LinearLayout graph_transparent_ll,
            TextView graphvalue_tv, double minValue, double maxValue, double curValue) {

        if (maxValue <= minValue || curValue > maxValue || curValue < minValue ||
                Double.isNaN(curValue)) {
            graph_ll.setVisibility(View.GONE);
            return;
        }
        graph_ll.setVisibility(View.VISIBLE);

        double scaleSize = (maxValue - minValue) / 7;

        double wValue = curValue - minValue + (scaleSize / 1.1);
        double wMax = (maxValue - minValue) + scaleSize;
        double wValue2 = wMax - wValue;

        LinearLayout.LayoutParams layout1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                (float) wValue2);
        graph_color_ll.setLayoutParams(layout1);

        LinearLayout.LayoutParams layout2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                (float) wValue);
        graph_transparent_ll.setLayoutParams(layout2);

        // Locale.ROOT keeps a dot as the decimal separator whatever the device locale.
        graphvalue_tv.setText(String.format(Locale.ROOT, "%.2f", curValue));
    }

    /**
     * Caches the summary row's views once per inflated row, so getGroupView skips repeated lookups
     * when a row is recycled.
     */
    private static class GroupHolder {
        public final LinearLayout graph_ll;
        public final LinearLayout graph_color_ll;
        public final LinearLayout graph_transparent_ll;
        public final TextView graphvalue_tv;
        public final TextView date_tv;
        public final LinearLayout consumption_avg_ll;
        public final LinearLayout consumption_prec_ll;
        public final TextView consump_prec_val_tv;
        public final TextView consump_val_tv;
        public final TextView consump_nam_tv;
        public final LinearLayout note_ll;
        public final TextView note_tv;

        GroupHolder(View view) {
            this.graph_ll = view.findViewById(R.id.graph_ll);
            this.graph_color_ll = view.findViewById(R.id.graph_color_ll);
            this.graph_transparent_ll = view.findViewById(R.id.graph_transparent_ll);
            this.graphvalue_tv = view.findViewById(R.id.graphvalue_tv);

            this.date_tv = view.findViewById(R.id.date_tv);

            this.consumption_avg_ll = view.findViewById(R.id.consumption_avg_ll);
            this.consumption_prec_ll = view.findViewById(R.id.consumption_prec_ll);
            this.consump_prec_val_tv = view.findViewById(R.id.consump_prec_val_tv);
            this.consump_val_tv = view.findViewById(R.id.consump_val_tv);
            this.consump_nam_tv = view.findViewById(R.id.consump_nam_tv);

            this.note_ll = view.findViewById(R.id.note_ll);
            this.note_tv = view.findViewById(R.id.note_tv);
        }
    }

    /**
     * Caches the detail view's rows and texts once per inflated view; getChildView toggles the
     * TableRow and layout fields to show or hide whole blocks.
     */
    private static class ChildHolder {
        public final TextView odometer_val_tv;
        public final TextView odometer_nam_tv;

        public final TextView volume_val_tv;
        public final TextView volume_nam_tv;

        public final LinearLayout money_ll;
        public final TextView money_val_tv;
        public final TextView money_nam_tv;

        public final LinearLayout note_ll;
        public final TextView note_tv;

        public final TextView pricepervolume_val_tv;
        public final TableRow pricepervolume_tr;

        public final TextView distance_last_tv;
        public final TextView distance_total_tv;
        public final TextView distance_nam_tv;

        public final TextView distance_last_odo_tv;
        public final TextView distance_total_odo_tv;
        public final TextView distance_nam_odo_tv;
        public final TableRow fact_distance_tr;

        public final TextView days_last_tv;
        public final TextView days_total_tv;

        public final TextView volume_total_tv;
        public final TextView volume_total_nam_tv;

        public final TextView distperday_val_tv;
        public final TextView volperday_val_tv;
        public final TextView moneyperday_val_tv;

        public final TextView moneyperdist100_val_tv;
        public final TextView moneyperdist100_nam_tv;

        public final LinearLayout calculated_values_ll;
        public final TableRow distperday_tr;
        public final TableRow volperday_tr;
        public final TableRow moneyperday_tr;
        public final TableRow moneyperdist100_tr;

        ChildHolder(View view) {
            this.odometer_val_tv = view.findViewById(R.id.odometer_val_tv);
            this.odometer_nam_tv = view.findViewById(R.id.odometer_nam_tv);

            this.volume_val_tv = view.findViewById(R.id.volume_val_tv);
            this.volume_nam_tv = view.findViewById(R.id.volume_nam_tv);

            this.money_ll = view.findViewById(R.id.money_ll);
            this.money_val_tv = view.findViewById(R.id.money_val_tv);
            this.money_nam_tv = view.findViewById(R.id.money_nam_tv);

            this.note_ll = view.findViewById(R.id.note_ll);
            this.note_tv = view.findViewById(R.id.note_tv);

            this.pricepervolume_val_tv = view.findViewById(R.id.pricepervolume_val_tv);
            this.pricepervolume_tr = view.findViewById(R.id.pricepervolume_tr);

            this.calculated_values_ll = view.findViewById(R.id.calculated_values_ll);
            this.distance_last_tv = view.findViewById(R.id.distance_last_tv);
            this.distance_total_tv = view.findViewById(R.id.distance_total_tv);
            this.distance_nam_tv = view.findViewById(R.id.distance_nam_tv);

            this.distance_last_odo_tv = view.findViewById(R.id.distance_last_odo_tv);
            this.distance_total_odo_tv = view.findViewById(R.id.distance_total_odo_tv);
            this.distance_nam_odo_tv = view.findViewById(R.id.distance_nam_odo_tv);
            this.fact_distance_tr = view.findViewById(R.id.fact_distance_tr);

            this.days_last_tv = view.findViewById(R.id.days_last_tv);
            this.days_total_tv = view.findViewById(R.id.days_total_tv);

            this.volume_total_tv = view.findViewById(R.id.volume_total_tv);
            this.volume_total_nam_tv = view.findViewById(R.id.volume_total_nam_tv);

            // calculated values  -------------------------------------------------------------------

            this.distperday_val_tv = view.findViewById(R.id.distperday_val_tv);
            this.volperday_val_tv = view.findViewById(R.id.volperday_val_tv);
            this.moneyperday_val_tv = view.findViewById(R.id.moneyperday_val_tv);

            this.moneyperdist100_val_tv = view.findViewById(R.id.moneyperdist100_val_tv);
            this.moneyperdist100_nam_tv = view.findViewById(R.id.moneyperdist100_nam_tv);

            this.distperday_tr = view.findViewById(R.id.distperday_tr);
            this.volperday_tr = view.findViewById(R.id.volperday_tr);
            this.moneyperday_tr = view.findViewById(R.id.moneyperday_tr);

            this.moneyperdist100_tr = view.findViewById(R.id.moneyperdist100_tr);
        }
    }
}
