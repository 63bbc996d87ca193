/*
 * Fetches one sub course's topics from the web service and lists their names, or shows the
 * service's message or a generic one. The id can arrive before or after the view exists.
 * executeQuery always stores it but posts only once topics_list is set, and onCreateView sends the
 * query when an id is already stored. The reply comes back through getWebResponse on the main
 * thread, which ends by giving the list a new adapter built from the topic names it parsed.
 */
package com.selbelor.android.ieltsStudio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selbelor.android.ieltsStudio.R;
import com.selbelor.android.ieltsStudio.listeners.OnWebServiceResult;
import com.selbelor.android.ieltsStudio.network.CallAddr;
import com.selbelor.android.ieltsStudio.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// One sub course's tab in SubCourses: lists the sub course's topics.
public class SubCourseFragment extends Fragment implements OnWebServiceResult {

    /**
     * Null until the first executeQuery; onCreateView reads it to decide whether to fetch.
     */
    String sub_course_id;
    ListView topics_list;
    TextView topics_message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_course, container, false);
        topics_list = (ListView) view.findViewById(R.id.topics_list);
        topics_message = (TextView) view.findViewById(R.id.topics_message);
        // An id given before the view existed is fetched here, and a re-created view fetches
        // again.
        if (sub_course_id != null) {
            executeQuery("load", sub_course_id);
        }
        return view;
    }

    // fetches the sub course's topics; called before this tab's view exists, it fetches once the view is made
    public void executeQuery(String queryType, String sub_course_id) {
        // Kept even when no request goes out yet, so onCreateView can send it later.
        this.sub_course_id = sub_course_id;
        if (topics_list != null) {
            FormBody.Builder postParameters = new FormBody.Builder();
            postParameters.add("action", "get_topics");
            postParameters.add("sub_course_id", sub_course_id);
            // Posts action=get_topics and the id to the second domain; the reply comes back tagged
            // GET_TOPICS.
            new CallAddr(getContext(), CommonUtilities.getDomainTwoUrl(getContext()) + "/app/classroom_b2b_services/mob_services_11.php", postParameters, CommonUtilities.SERVICE_TYPE.GET_TOPICS, this).execute();
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType, boolean status) {
        List<String> topics = new ArrayList<>();
        // Clears the earlier message so a reload that succeeds leaves no stale text.
        topics_message.setText("");
        // CallAddr hands over "" when the request hit an I/O error.
        if (result.isEmpty()) {
            topics_message.setText("Something went wrong. Please try later");
        } else {
            try {
                JSONObject obj = new JSONObject(result);
                // A success of 0 means the service refused, and its own message is shown as it is.
                if (obj.getInt("success") == 0) {
                    topics_message.setText(obj.getString("message"));
                } else {
                    JSONArray jArray = obj.getJSONArray("data");
                    for (int i = 0; i < jArray.length(); i++) {
                        topics.add(jArray.getJSONObject(i).getString("topic_name"));
                    }
                }
            } catch (JSONException e) {
                // The request's fields go into the response text, because this short form of
                // sendErrorReport sends no request parameters.
                CommonUtilities.sendErrorReport(topics_list.getContext(), serviceType, result + " sub_course_id=" + sub_course_id + ", action=get_topics", e);
                topics_message.setText("Something went wrong. Please try later");
            }
        }
        // Runs on every path that gets here, so a failure leaves only the topics parsed so far,
        // none on a refusal.
        topics_list.setAdapter(new ArrayAdapter<>(topics_list.getContext(), android.R.layout.simple_list_item_1, topics));
    }
}
