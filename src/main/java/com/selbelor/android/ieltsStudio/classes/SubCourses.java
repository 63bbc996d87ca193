/*
 * Lists the subcourses of one course as tabs in a ViewPager, using the "course_id" and
 * "course_name" intent extras. getSubCourses posts a get_sub_course request when online. Offline,
 * it shows a tappable retry image if nothing has loaded yet, or a snackbar if data is already
 * shown. getWebResponse parses the reply into models, then setUpViewPager builds one
 * SubCourseFragment per model and initTabsName gives each tab a custom view. Position i in models,
 * the adapter and the tabs refer to the same subcourse. The first page is loaded during setup, and
 * later pages load from onPageSelected.
 */
package com.selbelor.android.ieltsStudio.classes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.selbelor.android.ieltsStudio.R;
import com.selbelor.android.ieltsStudio.adapter.CoursesFragmentAdapter;
import com.selbelor.android.ieltsStudio.fragments.SubCourseFragment;
import com.selbelor.android.ieltsStudio.listeners.OnWebServiceResult;
import com.selbelor.android.ieltsStudio.models.SubCoursesHandler;
import com.selbelor.android.ieltsStudio.network.CallAddr;
import com.selbelor.android.ieltsStudio.network.NetworkStatus;
import com.selbelor.android.ieltsStudio.utils.CommonUtilities;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCourses extends AppCompatActivity implements OnWebServiceResult, ViewPager.OnPageChangeListener, View.OnClickListener {

    TabLayout tabLayout;
    ViewPager viewPager;
    private CoursesFragmentAdapter adapter;
    /**
     * Filled from the reply in response order and only ever appended to; index i here matches
     * adapter page i and tab i.
     */
    List<SubCoursesHandler> models = new ArrayList<>();
    String course_id, course_name;
    CallAddr service, serviceTopics;
    int success;
    SubCoursesHandler subCoursesHandler;
    TextView no_itm_txt, title;
    ImageView no_network;
    Toolbar header;
    View tabSeperator;
    RelativeLayout parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_courses);

        // Both extras must be present; if either is missing, toString() throws and the screen
        // fails to open.
        course_id = this.getIntent().getExtras().get("course_id").toString();
        course_name = this.getIntent().getExtras().get("course_name").toString();

        header = (Toolbar) findViewById(R.id.common_header);
        setSupportActionBar(header);
        // The custom header layout replaces the default title, which is turned off below, and
        // displays course_name.
        ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionBarLayout);
        title = (TextView) actionBarLayout.findViewById(R.id.name);
        title.setText(course_name);
        parent = (RelativeLayout) findViewById(R.id.parent);
        no_itm_txt = (TextView) findViewById(R.id.subcourses_no_itm_txt);
        no_network = (ImageView) findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        tabLayout = (TabLayout) findViewById(R.id.courses_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.courses_viewpager);
        viewPager.addOnPageChangeListener(this);


        getSubCourses();
    }

    /**
     * Has three outcomes. Online, it sends the request and hides the empty and offline views.
     * Offline with nothing loaded, it shows the no-network image, which retries when tapped.
     * Offline with data already loaded, it only shows a snackbar and keeps the current tabs.
     */
    public void getSubCourses() {
        if (NetworkStatus.getInstance(SubCourses.this).isConnectedToInternet()) {
            FormBody.Builder postParameters = new FormBody.Builder();
            postParameters.add("action", "get_sub_course");
            postParameters.add("course_id", course_id);
            // The reply comes back to getWebResponse tagged GET_SUBCOURSE.
            service = new CallAddr(SubCourses.this, CommonUtilities.getDomainTwoUrl(SubCourses.this) + "/app/classroom_b2b_services/mob_services_11.php", postParameters, CommonUtilities.SERVICE_TYPE.GET_SUBCOURSE, this);
            CommonUtilities.showLoading(SubCourses.this, "Loading Courses...", false);
            no_itm_txt.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            service.execute();
        } else if (models.size() == 0) {
            no_itm_txt.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
        } else {
            CommonUtilities.showSnack(parent, getString(R.string.error_connectivity_details));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The toolbar up arrow acts like the back button; the superclass result is still returned.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Adds one SubCourseFragment per model, titled by its subcourse name. With exactly one tab,
     * the tab bar is fixed and the indicator takes the header color. onPageSelected only fires
     * when the selected page changes, so the first page's fragment is told to load here; with no
     * models nothing loads.
     */
    private void setUpViewPager(ViewPager viewPager) {
        adapter = new CoursesFragmentAdapter(getSupportFragmentManager());
        for (int i = 0; i < models.size(); i++) {
            adapter.addFragment(new SubCourseFragment(), models.get(i).getSub_course_name());
        }
        if (adapter.getCount() == 1) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.header_color));
        }

        viewPager.setAdapter(adapter);
        CommonUtilities._Log(CommonUtilities.logs.e, "SubCourses", "inside setuppager");
        if (adapter.getCount() > 0) {
            ((SubCourseFragment) adapter.getItem(0)).executeQuery("load", models.get(0).getSub_course_id());
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean status) {
        // Only GET_SUBCOURSE is handled, and the loader is hidden inside that case.
        switch (serviceType) {
            case GET_SUBCOURSE:
                CommonUtilities.hideLoading();
                if (result.isEmpty()) {
                    no_itm_txt.setText("Something went wrong. Please try later");
                    no_itm_txt.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.GONE);
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // A success value of 0 puts the server message in place of the pager.
                        if (obj.getInt("success") == 0) {
                            no_itm_txt.setText(obj.getString("message"));
                            no_itm_txt.setVisibility(View.VISIBLE);
                            viewPager.setVisibility(View.GONE);
                        } else {
                            // Each entry must carry sub_course_name and sub_course_id. A missing
                            // key throws JSONException, and the entries parsed before it stay in
                            // models.
                            JSONArray jArray = obj.getJSONArray("data");
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject json = jArray.getJSONObject(i);
                                subCoursesHandler = new SubCoursesHandler();
                                subCoursesHandler.setSub_course_name(json.getString("sub_course_name"));
                                subCoursesHandler.setSub_course_id(json.getString("sub_course_id"));
                                models.add(subCoursesHandler);
                            }
                            no_itm_txt.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The request builder is local to getSubCourses, so the report rebuilds
                        // the context from the raw reply plus the course id and action.
                        CommonUtilities.sendErrorReport(SubCourses.this, serviceType, result + " course_id=" + course_id + ", action=get_sub_course", e);
                        no_itm_txt.setText("Something went wrong. Please try later");
                        no_itm_txt.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.GONE);
                    } catch (Exception e) {
                        // Exceptions other than JSONException are only printed.
                        e.printStackTrace();
                    }
                    // Runs for every non-empty reply, including a success of 0 or a parse failure;
                    // with an empty models list the adapter has no pages and nothing is loaded.
                    try {
                        setUpViewPager(viewPager);
                        // setupWithViewPager creates tabs from the adapter's page titles, and
                        // initTabsName then wraps each one in a custom view.
                        tabLayout.setupWithViewPager(viewPager);
                        initTabsName();

                    } catch (Exception e) {
                        CommonUtilities._Log(CommonUtilities.logs.e, "sub_courses=", e.toString());
                    }
                }
        }
    }

    /**
     * Replaces each tab's view with the custom layout, copying the tab's existing text into it.
     * The separator is hidden on the first tab so it only appears between tabs. The tabSeperator
     * field ends up holding the last tab's separator.
     */
    private void initTabsName() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            RelativeLayout tab = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.courses_custom_tab, tabLayout, false);
            tabSeperator = tab.findViewById(R.id.tab_seperator);
            TextView title = (TextView) tab.findViewById(R.id.tab_title);
            title.setText(tabAt.getText());
            tabAt.setCustomView(tab);
            if (i == 0) {
                tabSeperator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Loads the subcourse at position i of models into the selected page. The size guard skips
        // this before any data exists, and any exception is only logged.
        try {
            if (models.size() != 0) {
                ((SubCourseFragment) adapter.getItem(i)).executeQuery("load", models.get(i).getSub_course_id());
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "thinfo exception=", "onPageSelected");
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View v) {
        // Tapping the no-network image retries the request.
        if (v.getId() == no_network.getId()) {
            getSubCourses();
        }
    }
}
