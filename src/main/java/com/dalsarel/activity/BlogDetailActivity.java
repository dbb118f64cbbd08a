/*
 * Shows one blog post fetched from a server and lets the user like it or open its comments.
 * onCreate binds the views, shows a blocking spinner, reads the post and category ids from the
 * launching intent and wires the click handlers. onResume then starts getDetailRecipeTask, which
 * parses the post's JSON into activity fields in the background and then fills the views and
 * dismisses the spinner on the main thread. Rich text goes through Html.fromHtml with that task as
 * image getter, so each inline picture starts a LoadImage that later swaps a placeholder for the
 * downloaded bitmap. The like button flips its icon and sends the new state through GetLikecount,
 * which updates the shown count.
 */
package com.dalsarel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.fragments.Blog_fragment;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogDetailActivity extends AppCompatActivity {
    /**
     * Log tag shared by every task and handler here, and passed to the log and crash-screen
     * helpers.
     */
    static final String tag = "BlogDetail_Activity";
    TextView title, cmmtnum, cmtbutton1;
    /**
     * Filled by getDetailRecipeTask.doInBackground and read by its onPostExecute; image and Title
     * are also read by the picture click handler.
     */
    String ingredi, tmp, preparation, intro, image, like, likecount, LikeFlag, commentcount, Aname, Title;
    ImageView Like, Recipeimage;
    WebView video;
    /**
     * Parsed detail response, assigned by getDetailRecipeTask and read by the comment button
     * handler for the post title.
     */
    JSONObject obj;
    /**
     * True while the plain heart icon is shown, so the next press sends Islike 1; onPostExecute
     * sets it false when the server reports "islike" as "true".
     */
    boolean islike = false;
    ProgressDialog dialog;
    CommonClass common;
    String categoryId = "";
    String Blogid = "";
    LinearLayout likebutton, cmtbutton;
    CardView cardview;
    LinearLayout introlayout, ingredientsdlayout, preparationlayout;
    TextView Athname, likenumber, introdescription, ingredidescription, preparatindescription;
    /**
     * Value sent as Islike: 1 when the button is pressed while islike is true, 0 when pressed
     * while it is false.
     */
    int flag = 0;
    /**
     * Holds the Message field of the last like response that had a non-zero Count.
     */
    String message = "";
    LayoutInflater viewinflater = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_detail);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle("Blog");
        // Helper used throughout for logging, the session key, the connectivity check, toasts and
        // the back animation.
        common = new CommonClass(getApplicationContext());
        common.ShowAndroidLog(getApplicationContext(),tag,"OnCreate Method Call");

        try {
            // The spinner stays up from here until getDetailRecipeTask's onPostExecute dismisses
            // it; it is not cancelable, so the user waits for the first fetch.
            dialog = new ProgressDialog(this, R.style.MyTheme);
            dialog.setCancelable(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
            
            try {
                // These ids are sent by the fetch in onResume, by the like request and to the
                // comments screen; a failed read is logged and the empty defaults stay.
                Blogid=getIntent().getStringExtra("ID");
                categoryId=getIntent().getStringExtra("categoryid");
            }catch (Exception ex){
                CommonClass.writelog(tag,"OnCreate::ERROR::91"+ ex.getMessage(),BlogDetailActivity.this);
            }

            video = (WebView) findViewById(R.id.Dfoodvideo);
            Like = (ImageView) findViewById(R.id.likebutton);
            Recipeimage = (ImageView) findViewById(R.id.Dfoodimage);
            cardview = (CardView) findViewById(R.id.cardview);
            likebutton = (LinearLayout) findViewById(R.id.like);
            introlayout = (LinearLayout) findViewById(R.id.introlayout);
            ingredientsdlayout = (LinearLayout) findViewById(R.id.Ingredientsdlayout);
            preparationlayout = (LinearLayout) findViewById(R.id.Preparationlayout);
            Athname = (TextView) findViewById(R.id.Dauthorname);
            title = (TextView) findViewById(R.id.Dfoodtitle);
            likenumber = (TextView) findViewById(R.id.likesnumber);
            cmmtnum = (TextView) findViewById(R.id.commentsnumber);
            cmtbutton1 = (TextView) findViewById(R.id.Commentbutton1);
            cmtbutton = (LinearLayout) findViewById(R.id.Commentbutton);
            introdescription = (TextView) findViewById(R.id.introdescription);
            ingredidescription = (TextView) findViewById(R.id.ingredidescription);
            preparatindescription = (TextView) findViewById(R.id.preparatindescription);
            CommonClass.AnalyticCall(BlogDetailActivity.this, tag, "42");

            // The handlers are wired only when a connection exists at creation; offline, a toast
            // shows and the views stay without handlers, though onResume still starts the fetch.
            if (common.is_internet_connected()) {

                Recipeimage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Passes the image URL and title from the last completed fetch; both
                            // are null until that fetch has parsed a post.
                            Intent i = new Intent(getApplicationContext(), ImageZoomActivity.class);
                            i.putExtra("imgURL", image);
                            i.putExtra("Name", Title);
                            startActivity(i);
                        } catch (Exception ex) {
                            CommonClass.writelog("tag", "Image_In_Popup:::191" + ex.getMessage(),BlogDetailActivity.this);
                        }
                    }
                });

                likebutton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The icon flips first, then the request follows. For example, pressing
                        // with islike true shows favorite_heart_button, sets islike false and
                        // sends Islike 1.
                        if (islike) {
                            Like.setImageResource(R.drawable.favorite_heart_button);
                            islike = false;
                            flag = 1;
                        } else {
                            Like.setImageResource(R.drawable.heart);
                            islike = true;
                            flag = 0;
                        }

                        // A fresh task per press, because an AsyncTask instance can be executed
                        // only once.
                        GetLikecount mytask = new GetLikecount();
                        mytask.execute(String.valueOf(flag), Blogid);
                    }

                });

                cmtbutton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent i = new Intent(getApplicationContext(), BlogCommentActivity.class);
                        try {
                            // The title comes from the last parsed response, so this handler
                            // depends on a completed fetch.
                            i.putExtra("Name", obj.getString("recipetitle"));
                            i.putExtra("blogid", String.valueOf(Blogid));
                            i.putExtra("categoryid", String.valueOf(categoryId));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        startActivity(i);
                    }

                });
            } else {
                common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
            }

        } catch (Exception Ex) {
            CommonClass.writelog(tag,"onCreate::Error::148"+ Ex.getMessage(),BlogDetailActivity.this);
        }
    }

    @Override
    public void onResume() {
        common.ShowAndroidLog(getApplicationContext(),tag,"OnResume Call getDetailRecipeTask");
        // Runs on every resume, including the first after onCreate, so returning from the comments
        // screen refetches the counts.
        getDetailRecipeTask mytask = new getDetailRecipeTask();
        mytask.execute(Blogid,categoryId);
        super.onResume();
    }


    /**
     * Fetches the post and renders it. It also acts as the image getter for fromHtml, so inline
     * pictures in the rendered text load through getDrawable.
     */
    public class getDetailRecipeTask extends AsyncTask<String, Void, String> implements Html.ImageGetter {
        /**
         * True only when the response has a non-empty Id; onPostExecute shows the card only in
         * that case.
         */
        boolean userfound = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            common.ShowAndroidLog(getApplicationContext(),tag,"onPreExecute");
        }

        @Override
        protected String doInBackground(String... params) {

            String responseString =  null;

            // Request parameters: customer id from the stored session, then the blog id and
            // category id passed to execute.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("CustomerId", common.getSession(ConstValue.COMMON_KEY)));
            nameValuePairs.add(new BasicNameValuePair("BlogId", params[0]));
            nameValuePairs.add(new BasicNameValuePair("BlogCategoryId", params[1]));
            JSONParser jsonParser = new JSONParser();

            if (common.is_internet_connected()) {
                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GETRECIPEDETAIL, "GET", nameValuePairs);
                    // The result is kept in the shared obj field, so the comment button can read
                    // the title later.
                    obj = new JSONObject(json_responce);
                    // A response without Id, or with an empty one, leaves userfound false and the
                    // card is hidden.
                    if (obj.has("Id")) {
                        if (!obj.getString("Id").equalsIgnoreCase("")) {
                            Aname = obj.getString("Authorname");
                            image = obj.getString("recipeimage");
                            tmp = obj.getString("recipevideo");
                            Title = obj.getString("recipetitle");
                            intro = obj.getString("introdescription");
                            ingredi = obj.getString("ingredientdescription");
                            preparation = obj.getString("preparationdescription");
                            likecount = obj.getString("likecount");
                            LikeFlag = obj.getString("islike");
                            commentcount = obj.getString("commentcount");
                            commentcount = obj.getString("commentcount");
                            userfound = true;
                        } else {
                            userfound = false;
                        }

                    }
                } catch (JSONException e) {
                    // Returning the error text makes the result non-null, which sends
                    // onPostExecute to the crash-screen branch.
                    responseString = e.getMessage();
                    CommonClass.writelog(tag,"getDetailRecipeTask:doInBackground() 206 :JSONException Error: " + e.getMessage(),BlogDetailActivity.this);
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag,"getDetailRecipeTask:doInBackground() 211 :IOException Error: " + e.getMessage(),BlogDetailActivity.this);
                }
            } else {
                // This exact text is matched in onPostExecute to choose the no-connection crash
                // screen.
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            common.ShowAndroidLog(getApplicationContext(),tag, "doInBackground");
            // A null result means the request ran and parsed; userfound then tells whether a post
            // was found.
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                // The result works as a status: null is a normal completion, and any other value
                // is an error message.
                if (success == null) {
                    common.ShowAndroidLog(getApplicationContext(),tag,"onPostExecute");
                    if (userfound) {
                        try {
                            // fromHtml decodes tags and entities, and the plain string is cut of
                            // its trailing newlines; the author and title keep no spans.
                            Spanned spAthname = Html.fromHtml(Aname, this, null);
                            Athname.setText(trim(spAthname.toString()));

                            Spanned spTitle = Html.fromHtml(Title, this, null);
                            title.setText(trim(spTitle.toString()));

                            // An empty value or the literal "false" hides the picture; otherwise
                            // Picasso loads the URL into the view.
                            if (!image.equalsIgnoreCase("") && !image.equalsIgnoreCase("false") && !image.equalsIgnoreCase(null)) {
                                Picasso.with(getApplicationContext())
                                        .load(image)
                                        .into(Recipeimage);
                                Recipeimage.setVisibility(View.VISIBLE);
                            } else {
                                Recipeimage.setVisibility(View.GONE);
                            }

                            // The descriptions keep fromHtml's spans, so their pictures show;
                            // only the trailing newlines are cut.
                            if (!intro.equalsIgnoreCase("") && !intro.equalsIgnoreCase("false") && !intro.equalsIgnoreCase(null)) {
                                Spanned spingredi = Html.fromHtml(intro, this, null);
                                // Example: if fromHtml yields "Mix well\n\n" (10 chars), trim
                                // gives 8, so subSequence(0, 8) keeps the spans and drops the two
                                // newlines.
                                introdescription.setText(spingredi.subSequence(0, trim(spingredi.toString()).length()));
                                introlayout.setVisibility(View.VISIBLE);
                            } else {
                                introlayout.setVisibility(View.GONE);
                            }

                            if (!ingredi.equalsIgnoreCase("") && !ingredi.equalsIgnoreCase("false") && !ingredi.equalsIgnoreCase(null)) {
                                Spanned spingredi = Html.fromHtml(ingredi, this, null);
                                ingredidescription.setText(spingredi.subSequence(0, trim(spingredi.toString()).length()));
                                ingredientsdlayout.setVisibility(View.VISIBLE);
                            } else {
                                ingredientsdlayout.setVisibility(View.GONE);
                            }

                            if (!preparation.equalsIgnoreCase("") && !preparation.equalsIgnoreCase("false") && !preparation.equalsIgnoreCase(null)) {
                                Spanned spanned = Html.fromHtml(preparation, this, null);
                                preparatindescription.setText(spanned.subSequence(0, trim(spanned.toString()).length()));
                                preparationlayout.setVisibility(View.VISIBLE);
                            } else {
                                preparationlayout.setVisibility(View.GONE);
                            }

                            // A count of exactly "0" hides the number instead of showing zero.
                            if (likecount.equals("0")) {
                                likenumber.setVisibility(View.GONE);
                            } else {
                                // fromHtml is applied twice, so double-escaped entities are fully
                                // decoded. For example, "&amp;lt;5" becomes "&lt;5" and then "<5".
                                likenumber.setText(Html.fromHtml(String.valueOf(Html.fromHtml(likecount))));
                                likenumber.setVisibility(View.VISIBLE);
                            }

                            // The server flag and islike are opposite: "true" shows
                            // favorite_heart_button and sets islike false, so the next press sends
                            // 0.
                            if (LikeFlag.equalsIgnoreCase("true")) {
                                Like.setImageResource(R.drawable.favorite_heart_button);
                                islike = false;
                            } else {
                                Like.setImageResource(R.drawable.heart);
                                islike = true;
                            }

                            if (commentcount.equals("0")) {
                                cmmtnum.setVisibility(View.GONE);
                            } else {
                                cmmtnum.setText(Html.fromHtml(String.valueOf(Html.fromHtml(commentcount))));
                                cmmtnum.setVisibility(View.VISIBLE);
                            }

                            // A non-empty video value is treated as a URL and opened in the
                            // WebView with JavaScript on; "" or "false" hides it.
                            if (!tmp.equalsIgnoreCase("") && !tmp.equalsIgnoreCase("false") && !tmp.equalsIgnoreCase(null)) {
                                // Overview mode and a wide viewport, started at the smallest
                                // scale, let the page fit the view's width.
                                video.setInitialScale(1);
                                video.getSettings().setJavaScriptEnabled(true);
                                video.getSettings().setLoadWithOverviewMode(true);
                                video.getSettings().setUseWideViewPort(true);
                                video.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                                video.setScrollbarFadingEnabled(false);
                                video.loadUrl(tmp);
                                video.setVisibility(View.VISIBLE);
                            } else {
                                video.setVisibility(View.GONE);
                            }
                            // The card becomes visible only after every field has been applied; an
                            // exception above skips this and the dismiss just below.
                            cardview.setVisibility(View.VISIBLE);
                            dialog.dismiss();
                        } catch (Exception Ex) {
                            CommonClass.writelog(tag,"onPostExecute::Error::299"+ Ex.getMessage(),BlogDetailActivity.this);
                        }
                    } else {
                        // No post found: the card stays hidden and the spinner is cleared.
                        cardview.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                }
                else if (success.equals(ConstValue.COMMON_INTERNETMSG))
                {
                    // Code 1 selects the no-connection screen; any other error message goes to the
                    // screen with code 0.
                    CommonClass.AppCrashScreen(getApplicationContext(),1,tag,success);
                }
                else
                {
                    CommonClass.AppCrashScreen(getApplicationContext(),0,tag,success);
                }
                // Repeated here so the error branches also clear the spinner.
                dialog.dismiss();
            }

            catch (Exception ex){
                CommonClass.writelog(tag,"getDetailRecipeTask:onPostExecute() 312 : Error: " + ex.getMessage(),BlogDetailActivity.this);
            }
        }


        // Strips trailing newlines left over from the HTML conversion
        public String trim(String s) {
            // Removes only '\n' characters from the end, one by one: "Tip\n\n" becomes "Tip", an
            // empty string stays empty, and trailing spaces are kept.
            while (s.length() > 0 && s.charAt(s.length() - 1) == '\n')
                s = s.substring(0, s.length() - 1);
            return s;
        }

        @Override
        public Drawable getDrawable(String source) {

            // The placeholder and the later bitmap share one drawable, so the rendered text keeps
            // one object that changes its level.
            LevelListDrawable d = new LevelListDrawable();

            Drawable empty = getResources().getDrawable(R.drawable.loading);

            // Level 0 only, showing the loading picture until LoadImage adds level 1.
            d.addLevel(0, 0, empty);
            // Bounds give the placeholder its own size so the text reserves space for it before
            // the download ends.
            d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

            // The download runs in the background, and the drawable is returned at once so
            // fromHtml can go on.
            new LoadImage().execute(source, d);

            return d;
        }

        @Override
        protected void onCancelled() {
        }
    }


    /**
     * Sends the like state for this post and shows the returned count in likenumber.
     */
    public class GetLikecount extends AsyncTask<String, Void, String> {

        /**
         * True only when the response holds a Count other than "0" or "".
         */
        boolean userfound = false;

        @Override
        protected void onPreExecute() {

            common.ShowAndroidLog(getApplicationContext(),tag,"onPreExecute");
        }

        @Override
        protected String doInBackground(String... params) {

            String responseString = null;

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("CustomerId", common.getSession(ConstValue.COMMON_KEY)));
            // Islike carries flag from the click handler, and BlogId the post id.
            nameValuePairs.add(new BasicNameValuePair("Islike", params[0]));
            nameValuePairs.add(new BasicNameValuePair("BlogId", params[1]));
            JSONParser jsonParser = new JSONParser();

            if (common.is_internet_connected()) {
                try {
                    String json_responce = jsonParser.makeHttpRequest(ConstValue.GETLIKECOUNT, "GET", nameValuePairs);
                    // An empty response skips parsing; the result stays null with userfound false,
                    // so the count is hidden.
                    if (!json_responce.equalsIgnoreCase("")) {
                        // A local object: the like response does not replace the shared detail
                        // response in the obj field.
                        JSONObject obj = new JSONObject(json_responce);
                        try {
                            if (obj.has("Count")) {
                                // A zero or empty Count counts as no likes, so like and message
                                // keep their earlier values.
                                if (!obj.getString("Count").equalsIgnoreCase("0") && !obj.getString("Count").equalsIgnoreCase("")) {
                                    like = obj.getString("Count");
                                    message = obj.getString("Message");
                                    userfound = true;
                                } else {
                                    userfound = false;
                                }
                            }
                        }catch (Exception ex){
                            CommonClass.writelog(tag,"GetLikecount:doInBackground() 363 Error: " + ex.getMessage(),BlogDetailActivity.this);
                        }
                    }
                } catch (JSONException e) {
                    // As in the detail task, returning the error text routes onPostExecute to the
                    // crash-screen branch.
                    responseString = e.getMessage();
                    CommonClass.writelog(tag,"GetLikecount:doInBackground() 374 :JSONException Error: " + e.getMessage(),BlogDetailActivity.this);
                } catch (IOException e) {
                    responseString = e.getMessage();
                    e.printStackTrace();
                    CommonClass.writelog(tag,"GetLikecount:doInBackground() 379 :IOException Error: " + e.getMessage(),BlogDetailActivity.this);
                }
            } else {
                responseString = ConstValue.COMMON_INTERNETMSG;
            }
            common.ShowAndroidLog(getApplicationContext(),tag, "doInBackground");
            return responseString;
        }

        @Override
        protected void onPostExecute(String success) {
            try {
                // Null means the request completed; the count shows only when a non-zero value
                // came back, and otherwise it is hidden.
                if (success == null) {
                    if (userfound) {
                        common.ShowAndroidLog(getApplicationContext(),tag,"onPostExecute");
                        if (!like.equalsIgnoreCase("0")) {
                            likenumber.setText(like);
                            likenumber.setVisibility(View.VISIBLE);
                        } else {
                            likenumber.setVisibility(View.GONE);
                        }

                    } else {
                        likenumber.setVisibility(View.GONE);
                    }

                }
                else if (success.equals(ConstValue.COMMON_INTERNETMSG))
                {
                    CommonClass.AppCrashScreen(getApplicationContext(),1,tag,success);
                }
                else
                {
                    CommonClass.AppCrashScreen(getApplicationContext(),0,tag,success);
                }

            }
            catch (Exception ex){
                CommonClass.writelog(tag,"GetLikecount:onPostExecute() 413 : Error: " + ex.getMessage(),BlogDetailActivity.this);
            }
        }


        @Override
        protected void onCancelled() {
        }

    }

    /**
     * Downloads one inline picture and puts it into the LevelListDrawable that getDrawable
     * returned for it.
     */
    public class LoadImage extends AsyncTask<Object, Void, Bitmap> {

        /**
         * Set on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground ends.
         */
        LevelListDrawable mDrawable;

        @Override
        protected Bitmap doInBackground(Object... args) {
            // Arguments are in the order getDrawable passes them: the image URL, then the drawable
            // to update.
            String source = (String) args[0];
            mDrawable = (LevelListDrawable) args[1];
            android.util.Log.d(tag, "doInBackground " + source);
            InputStream is = null;
            try {
                is = new URL(source).openStream();
                // BitmapFactory returns null for data it cannot decode, which then takes the same
                // path as a failed download.
                return BitmapFactory.decodeStream(is);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed on success and on failure alike.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A failed load leaves the loading placeholder shown at level 0.
            return null;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            android.util.Log.d(tag, "onPostExecute drawable " + mDrawable);
            android.util.Log.d(tag, "onPostExecute bitmap " + bitmap);
            if (bitmap != null) {
                // Wraps the downloaded bitmap so it can be added as level 1.
                BitmapDrawable d = new BitmapDrawable(bitmap);
                // Level 1 holds the bitmap; setting the bounds to its pixel size and selecting
                // level 1 replaces the placeholder.
                mDrawable.addLevel(1, 1, d);
                mDrawable.setBounds(0, 0, bitmap.getWidth(),
                        bitmap.getHeight());
                mDrawable.setLevel(1);
                // Setting each description's text again lays it out with the picture's new size.
                for (TextView view : new TextView[]{introdescription, ingredidescription, preparatindescription}) {
                    view.setText(view.getText());
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // The WebView is released first. super.onBackPressed calls the superclass
                    // version, so this class's onBackPressed override does not run on this path.
                    video.destroy();
                    super.onBackPressed();
                    common.onBackClickAnimation(BlogDetailActivity.this);
                    break;
            }
        }catch (Exception ex){
            Log.e(tag,"onOptionsItemSelected() Error:436:"+ex.getMessage());
        }
        // Every item, including home, also reaches the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Releases the WebView before the activity finishes.
        video.destroy();
        Fragment fragment = new Blog_fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        // The activity finishes here, and then the superclass back handling and the back animation
        // run.
        finish();
        super.onBackPressed();
        common.onBackClickAnimation(BlogDetailActivity.this);
    }


}
