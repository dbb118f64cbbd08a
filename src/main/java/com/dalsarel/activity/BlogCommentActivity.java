/*
 * Shows the comments for one blog post and lets the user add a comment. onCreate wires the views
 * and binds the adapter to the shared list mPostItems. Every onResume starts getCommentTask, which
 * fetches the comment list and refills that list on the UI thread. The send button starts
 * CommentTask, which posts the text. On success CommentTask starts getCommentTask again, so the
 * new comment appears. The two tasks share the fields dialog, name and message, and each callback
 * reads whatever the last task left in them.
 */
package com.dalsarel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogCommentActivity extends AppCompatActivity {
    EditText commenttext;
    ImageView send;
    RecyclerView recyclerView;
    CommonClass common;
    /**
     * The adapter renders mPostItems, which is cleared and refilled on each load that returns
     * rows. mPostMainItems has every fetched comment appended on each load and is never cleared,
     * so repeated loads add the same comments again.
     */
    ArrayList<JSONObject> mPostItems, mPostMainItems;
    CommentAdapter commentadapter;
    String tag = "BlogCommentActivity";
    /**
     * Blogid and categoryId come from the launching intent and are reused for every post and
     * reload. message holds the server's "Message" text from a load that had no rows, and nothing
     * resets it, so a later load can still see an earlier value.
     */
    String Blogid = "", categoryId = "", message = "";
    TextView cmtemptytext;
    /**
     * Both tasks assign this field in onPreExecute, so dismiss calls act on whichever dialog was
     * created most recently.
     */
    ProgressDialog dialog;
    /**
     * Set from the server's Message after a successful post, and read by both branches of
     * CommentTask.onPostExecute. It starts empty and only a successful post overwrites it.
     */
    String name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_comment);
        try {
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
            // This local shadows the field name, so setting the title does not change the text
            // shown after a post.
            String name = getIntent().getStringExtra("Name");
            setTitle(name);
            // getStringExtra returns null when an extra is missing, and that null is passed on to
            // both tasks as a request parameter.
            Blogid = getIntent().getStringExtra("blogid");
            categoryId = getIntent().getStringExtra("categoryid");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            common = new CommonClass(getApplicationContext());
            mPostItems = new ArrayList<JSONObject>();
            mPostMainItems = new ArrayList<JSONObject>();
            commenttext = (EditText) findViewById(R.id.comment);
            send = (ImageView) findViewById(R.id.send);
            cmtemptytext = (TextView) findViewById(R.id.EMPTYTEXT);
            recyclerView = (RecyclerView) findViewById(R.id.commentlist);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The adapter keeps this same list object, so clear and addAll in getCommentTask
            // change what it shows once notifyDataSetChanged runs.
            commentadapter = new CommentAdapter(this, mPostItems);
            recyclerView.setAdapter(commentadapter);
            CommonClass.AnalyticCall(this, tag, "43");
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (common.is_internet_connected()) {
                        String comment = commenttext.getText().toString().trim();
                        // Because of trim, a whitespace-only entry counts as empty and shows the
                        // prompt toast instead of posting.
                        if (!comment.equalsIgnoreCase("") && !comment.equalsIgnoreCase(null)) {
                            // Blocks repeat sends while a post is pending. It is made clickable
                            // again when the post fails, or in getCommentTask.onPostExecute on the
                            // branch where the reload returned null.
                            send.setClickable(false);
                            new CommentTask().execute(Blogid, comment);
                        } else {
                            common.setToastMessage(getResources()
                                    .getString(R.string.writeCmmt));
                        }
                    } else {
                        common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
                    }
                }
            });
        } catch (Exception ex) {
            // Any setup failure is only logged, so the screen stays open with the views that were
            // wired before the exception.
            CommonClass.writelog(tag, "onCreate::ERROR::100" + ex.getMessage(), BlogCommentActivity.this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on first start right after onCreate, and again each time the screen returns to
        // the foreground, so the list is reloaded every time.
        getCommentTask mytask = new getCommentTask();
        mytask.execute(Blogid, categoryId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                // Calling super here goes straight to the base implementation, so the up button
                // closes the screen without the BlogDetailActivity relaunch done by this class's
                // onBackPressed.
                super.onBackPressed();
                overridePendingTransition(R.anim.stay, R.anim.slide_out_up);
            }
        } catch (Exception ex) {
            Log.e(tag, "onOptionsItemSelected() Error:355:" + ex.getMessage());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(BlogCommentActivity.this, BlogDetailActivity.class);
        i.addCategory(Intent.CATEGORY_HOME);
        // With CLEAR_TOP plus SINGLE_TOP, an existing BlogDetailActivity in the task is brought
        // forward and the activities above it are dropped, instead of stacking a new copy.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.slide_out_up);
    }

    /**
     * Takes the blog id and the comment text. It reports the result through userfound and name,
     * and onPostExecute ignores the returned string.
     */
    private class CommentTask extends AsyncTask<String, Void, String> {

        /**
         * This defaults to false, so any exception in doInBackground ends in the failure branch.
         */
        boolean userfound;

        @Override
        protected void onPreExecute() {
            try {
                // The dialog is built here but never shown. It only replaces the shared field.
                dialog = new ProgressDialog(getApplicationContext(), R.style.MyTheme);
                dialog.setCancelable(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                super.onPreExecute();
            } catch (Exception ex) {
                CommonClass.writelog(tag, "CommentTask.onPreExecute() 229 :Exception Error: " + ex.getMessage(), BlogCommentActivity.this);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("CustomerId",
                        common.getSession(ConstValue.COMMON_KEY)));// user id
                nameValuePairs.add(new BasicNameValuePair("BlogId", params[0]));
                nameValuePairs.add(new BasicNameValuePair("CommentText", params[1])); // writing user comment
                JSONParser jsonParser = new JSONParser();
                //getting json string from url
                String json_responce = jsonParser.makeHttpRequest(ConstValue.INSERTCOMMENTS, "POST", nameValuePairs);
                json_responce = json_responce.replace("\n", "");
                JSONObject jObj = new JSONObject(json_responce);
                // a Message other than "false" or "" means the comment was saved
                if (jObj.has("Message") && !jObj.getString("Message").equalsIgnoreCase("false")
                        && !jObj.getString("Message").equalsIgnoreCase("")) {
                    name = jObj.getString("Message");
                    userfound = true;
                } else {
                    userfound = false;
                }
            } catch (JSONException e) {
                responseString = e.getMessage();
                CommonClass.writelog(tag, "CommentTask:doInBackground() 257 :JSONException Error: " + e.getMessage(), BlogCommentActivity.this);
            } catch (IOException e) {
                responseString = e.getMessage();
                e.printStackTrace();
                CommonClass.writelog(tag, "CommentTask:doInBackground() 262 :IOException Error: " + e.getMessage(), BlogCommentActivity.this);
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            if (userfound) {
                try {
                    commenttext.setText("");
                    Toast.makeText(getApplicationContext(), Html.fromHtml(name), Toast.LENGTH_LONG).show();
                    // send stays unclickable here until this reload reaches its success == null
                    // branch.
                    getCommentTask mytask = new getCommentTask();
                    mytask.execute(Blogid, categoryId);
                    Log.e("getCommentTask", "Call onResume Method..");
                } catch (Exception ex) {
                    CommonClass.writelog(tag, "CommentTask:onPostExecute() 280 :IOException Error: " + ex.getMessage(), BlogCommentActivity.this);
                }
            } else {
                // On failure this shows name, which holds the message from the last successful
                // post, or "" if no post has succeeded yet.
                common.setToastMessage(name);
                send.setClickable(true);

            }
        }
    }

    /**
     * Takes the blog id and the category id. A null return means the fetch threw nothing.
     * Otherwise it returns the exception message, or COMMON_INTERNETMSG when offline.
     */
    public class getCommentTask extends AsyncTask<String, Void, String> {
        ArrayList<JSONObject> loadedItems;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(BlogCommentActivity.this, R.style.MyTheme);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
            super.onPreExecute();
            common.ShowAndroidLog(BlogCommentActivity.this, tag, "onPreExecute");
        }

        @Override
        protected String doInBackground(String... params) {
            String responseString = null;

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("CustomerId",
                    common.getSession(ConstValue.COMMON_KEY)));// user id
            nameValuePairs.add(new BasicNameValuePair("BlogId", params[0]));// blog id
            nameValuePairs.add(new BasicNameValuePair("BlogCategoryId", params[1]));// blogCategoryid
            JSONParser jsonParser = new JSONParser();
            // Connectivity is checked again on the background thread. When offline, no request is
            // made and the offline text is returned.
            if (common.is_internet_connected()) {
                try {
                    //getting json string from url
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GETCOMMENTSLIST, "GET", nameValuePairs);
                    // For an empty response nothing is parsed, loadedItems stays null and the
                    // result is null, so the visible rows stay as they were.
                    if (!json_responce.equalsIgnoreCase("")) {
                        JSONObject obj = new JSONObject(json_responce);
                        try {
                            // getString on an array value returns its JSON text, which is parsed
                            // again into a JSONArray. A missing or empty "Comment" falls back to
                            // reading "Message".
                            if (obj.has("Comment") && !obj.getString("Comment").equalsIgnoreCase("")) {
                                JSONArray postItems = new JSONArray(obj.getString("Comment"));
                                // Filled here and copied into mPostItems on the UI thread, so a
                                // reload replaces the rows instead of appending to them.
                                loadedItems = new ArrayList<JSONObject>();
                                try {
                                    for (int i = 0; i < postItems.length(); i++) {
                                        loadedItems.add(postItems.getJSONObject(i));
                                        mPostMainItems.add(postItems.getJSONObject(i));
                                    }
                                } catch (Exception Ex) {
                                    CommonClass.writelog(tag, "getCommentTask:doInBackground:147" + Ex.getMessage(), BlogCommentActivity.this);
                                }
                            } else {
                                message = obj.getString("Message");
                            }
                        } catch (Exception ex) {
                            // If "Message" is also missing, this getString throws a JSONException.
                            // The outer catch handles it, so the result becomes non-null.
                            message = obj.getString("Message");
                        }
                    }
                } catch (JSONException e) {
                    responseString = e.getMessage();
                    CommonClass.writelog(tag, "getCommentTask:doInBackground() 160 :JSONException Error: " + e.getMessage(), BlogCommentActivity.this);
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag, "getCommentTask:doInBackground() 165 :IOException Error: " + e.getMessage(), BlogCommentActivity.this);
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            common.ShowAndroidLog(BlogCommentActivity.this, tag, "doInBackground");
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                if (success == null) {
                    // loadedItems is null when the response had no rows, so the earlier rows stay.
                    // For example, with 3 comments shown, a reload that returns only a Message
                    // keeps the 3 rows visible and never shows that message.
                    if (loadedItems != null) {
                        mPostItems.clear();
                        mPostItems.addAll(loadedItems);
                    }
                    common.ShowAndroidLog(BlogCommentActivity.this, tag, "onPostExecute");
                    // When there are no rows, the server's message is shown instead of the list.
                    // If no load ever set message, the text is "".
                    if (mPostItems == null || mPostItems.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        cmtemptytext.setText(message);
                        cmtemptytext.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    } else {
                        cmtemptytext.setVisibility(View.GONE);
                        commentadapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                    send.setClickable(true);
                } else if (!message.equalsIgnoreCase("") && !message.equalsIgnoreCase("false")
                        && !message.equalsIgnoreCase("error")) {
                    recyclerView.setVisibility(View.GONE);
                    cmtemptytext.setText(message);
                    cmtemptytext.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                } else {
                    // The call passes 1 when the failure is the offline text, and 0 for an
                    // exception message.
                    if (success.equals(ConstValue.COMMON_INTERNETMSG)) {
                        CommonClass.AppCrashScreen(BlogCommentActivity.this, 1, tag, success);
                    } else {
                        CommonClass.AppCrashScreen(BlogCommentActivity.this, 0, tag, success);
                    }
                }
                // This runs after every branch, including the crash-screen ones, so the dialog
                // shown in onPreExecute is always dismissed unless an exception was thrown first.
                dialog.dismiss();
            } catch (Exception ex) {
                CommonClass.writelog(tag, "getCommentTask:onPostExecute() 209 : Error: " + ex.getMessage(), BlogCommentActivity.this);
            }
        }

        @Override
        protected void onCancelled() {

        }
    }


    /**
     * Reads the activity's list by reference and renders one row_comment view per JSONObject.
     */
    private class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

        ArrayList<JSONObject> mPostItems;
        LayoutInflater viewinflater = null;

        public CommentAdapter(Activity context, ArrayList<JSONObject> PostItems) {
            this.mPostItems = PostItems;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            Context context = viewGroup.getContext();
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_comment, viewGroup, false);
            viewinflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            return new ViewHolder(view);
        }


        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {

            try {
                JSONObject obj = mPostItems.get(i);

                if (obj != null) {
                    try {

                        // Name and Text are rendered as HTML. A row missing either key is logged
                        // and keeps whatever text its recycled views already held.
                        viewHolder.cmtname.setText(Html.fromHtml(obj.getString("Name")));
                        viewHolder.txtcmt.setText(Html.fromHtml(obj.getString("Text")));
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "onBind Error::319" + ex.getMessage(), BlogCommentActivity.this);
                    }
                }
            } catch (Exception ex) {
                CommonClass.writelog(tag, "onBindViewHolder:Error::319" + ex.getMessage(), BlogCommentActivity.this);
            }
        }

        @Override
        public int getItemCount() {

            // The count follows the shared list, so it changes as soon as getCommentTask refills
            // it.
            return mPostItems.size();

        }

        /**
         * Looks up the row's views once, so binding only sets their text.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView cmtname, txtcmt;
            LinearLayout layout;

            public ViewHolder(View itemView) {
                super(itemView);
                cmtname = (TextView) itemView.findViewById(R.id.txtcmtname);
                txtcmt = (TextView) itemView.findViewById(R.id.txtcomment);
                layout = (LinearLayout) itemView.findViewById(R.id.cmtlayout);
            }
        }

    }
}
