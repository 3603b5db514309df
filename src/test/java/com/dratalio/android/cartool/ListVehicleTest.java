package com.dratalio.android.cartool;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListVehicleTest extends ScreenTest {

    @Test
    public void firstStartCreatesExampleDataAndListsIt() {
        ListVehicle first = start(ListVehicle.class);
        idle();
        ListVehicle list = (ListVehicle) startNext(first);
        ExpandableListView elv = list.findViewById(R.id.vehicles_elv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < elv.getExpandableListAdapter().getGroupCount(); i++)
            names.add(((Vehicle) elv.getExpandableListAdapter().getGroup(i)).Name);
        assertEquals("[Demo. Pajero IO, Demo. VolksWagen Passat, Your vehicle here]", names.toString());
    }
}
