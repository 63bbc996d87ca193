/*
 * Checks the sub course screen. Each sub course of the stubbed course gets a tab with its custom
 * title view, and a tab's topics load once that tab is selected. A course with no sub courses
 * shows the service's message and no tabs. Opening it offline shows the no_network image, and a
 * tap on it once online loads the tabs and hides it.
 */
package com.selbelor.android.ieltsStudio.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selbelor.android.ieltsStudio.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SubCoursesTest extends AppTest {

    /**
     * The course id picks the stubbed data, and the name is the heading the screen shows.
     */
    private static SubCourses open(String courseId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubCourses.class)
                .putExtra("course_id", courseId).putExtra("course_name", "IELTS Academic");
        return Robolectric.buildActivity(SubCourses.class, intent).setup().get();
    }

    private static String tabTitle(SubCourses activity, int position) {
        // Titles sit in each tab's custom view, not in the tab's own text.
        return ((TextView) activity.tabLayout.getTabAt(position).getCustomView().findViewById(R.id.tab_title)).getText().toString();
    }

    // whether one of the tabs lists the topic
    private static boolean listed(SubCourses activity, String topic) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // A fragment whose view is not made yet is skipped.
            ListView topics = fragment.getView() == null ? null : (ListView) fragment.getView().findViewById(R.id.topics_list);
            for (int i = 0; topics != null && topics.getAdapter() != null && i < topics.getAdapter().getCount(); i++) {
                if (topic.equals(topics.getAdapter().getItem(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void oneTabPerSubCourseEachListingItsTopics() throws Exception {
        SubCourses activity = open("1");
        // Only the first tab's topics are awaited.
        waitFor(() -> listed(activity, "Form completion"));
        assertTrue(shows(activity, "IELTS Academic"));
        assertEquals(3, activity.tabLayout.getTabCount());
        assertEquals("Listening", tabTitle(activity, 0));
        assertEquals("Writing", tabTitle(activity, 2));
        // Reading's topics are not listed until its tab is selected.
        assertFalse(listed(activity, "Skimming and scanning"));

        activity.tabLayout.getTabAt(1).select();
        waitFor(() -> listed(activity, "Skimming and scanning"));
        assertEquals("Reading", tabTitle(activity, 1));
    }

    @Test
    public void courseWithNoneShowsTheServiceMessage() throws Exception {
        // Course 9 has no sub courses, so the service answers with its message.
        SubCourses activity = open("9");
        waitFor(() -> shows(activity, "No sub courses are available for this course yet."));
        assertEquals(0, activity.tabLayout.getTabCount());
    }

    @Test
    public void withoutNetworkTheImageShowsAndATapOnceOnlineLoadsTheTabs() throws Exception {
        setOnline(false);
        SubCourses activity = open("2");
        // Offline, the image shows and no request is sent.
        assertEquals(View.VISIBLE, activity.no_network.getVisibility());

        setOnline(true);
        // Tapping the image retries once the device is online.
        activity.no_network.performClick();
        waitFor(() -> listed(activity, "Notices and advertisements"));
        assertEquals(2, activity.tabLayout.getTabCount());
        assertEquals(View.GONE, activity.no_network.getVisibility());
    }
}
