/*
 * Runs the OTP step of sign-in: it shows the mobile number held in the session, collects a
 * four-digit code typed into four single-character boxes, and sends it to the server when the
 * verify button is pressed or when every box is filled. A 60-second CountDownTimer keeps the
 * resend button disabled until it ends, and ResendTask asks the server for a new code and then
 * restarts the timer. OtpTask checks the code on a background thread. On a match it stores the
 * customer id and flags in the CommonClass session, fetches app loading data, and then opens the
 * coupon, launch-image, home or registration screen. Both tasks share one progress dialog and
 * signal success by returning null, while any other string is a message for the user.
 */
package com.dalsarel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.activity.CouponActivity;
import com.dalsarel.activity.LaunchImageActivity;
import com.dalsarel.util.CommonClass;
import com.dalsarel.util.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

 public class OtpActivity  extends BaseActivity {
	
	 final static String tag="OtpActivity";  
	 /**
	  * Holds the verify task that is running; onPostExecute and onCancelled set it back to null.
	  */
	 private static OtpTask mAuthTask = null;
	 /**
	  * Holds the resend task that is running, and is cleared the same way as the verify task.
	  */
	 private static ResendTask mAuthTask1= null;
	 /**
	  * Static and reassigned in every onCreate, so the background tasks reach the session through
	  * the latest instance's CommonClass.
	  */
	 static CommonClass common;
	 /**
	  * Shared by both tasks: each onPreExecute replaces it with a new dialog, and onPostExecute,
	  * onCancelled and onDestroy dismiss whichever dialog it holds at that moment.
	  */
	 ProgressDialog ringProgressDialog;
	 TextView txmobile;
	 Button btnresend;
	/**
	 * Screen size in pixels, kept as strings because OtpTask sends the values as request
	 * parameters for the loading data.
	 */
	String widthphone,heightphone;
	TextView txtCounter;
	private CountDownTimer countDownTimer;
	/**
	 * Static so the watchers and verify() can read all four boxes; onDestroy clears them only
	 * while they still belong to this instance.
	 */
	static EditText editverify,otp1,otp2,otp3,otp4;

	 @Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otp);
		// Shows the up arrow in the action bar; pressing it is handled in onOptionsItemSelected.
		getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		common=new CommonClass(OtpActivity.this);
		txmobile=(TextView)findViewById(R.id.textmobile);
		// Wraps the session mobile number in bold tags, so Html.fromHtml renders it bold after the
		// heading text and before the closing ")." text.
		String txt = "<b>" +common.getSession(ConstValue.COMMON_MOBILEKEY) + "</b>";
		txmobile.setText(Html.fromHtml(getResources().getString(R.string.otpheadtxt)+txt + ")."));
		 editverify = (EditText) findViewById(R.id.editOtp);
		 otp1=(EditText)findViewById(R.id.otp1);
		 otp2=(EditText)findViewById(R.id.otp2);
		 otp3=(EditText)findViewById(R.id.otp3);
		 otp4=(EditText)findViewById(R.id.otp4);
		 Button btnverify=(Button)findViewById(R.id.btnVerify);
		 btnverify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				verify();
			}
		});
		 btnresend=(Button)findViewById(R.id.btnResend);
		 btnresend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				resend();
			}
		});
		
		 // Resend stays disabled and greyed out until the countdown's onFinish enables it.
		 btnresend.setClickable(false);
		 btnresend.setTextColor(getResources().getColor(R.color.bolgque));
		 
		 // Measured on the UI thread here, because OtpTask later reads the width and height values
		 // from its background thread.
		 DisplayMetrics dm = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(dm);
		 widthphone = String.valueOf(dm.widthPixels);
		 heightphone = String.valueOf(dm.heightPixels);
		 
		 txtCounter=(TextView)findViewById(R.id.textView4);
		 // The first countdown starts as soon as the screen opens, which delays the first resend
		 // by 60 seconds.
		 coudownstart();
		 
		 //********Analytics Code****************//
		 CommonClass.AnalyticCall(OtpActivity.this,"OtpActivity","8");
		 // Fires verify() once this field holds exactly 4 characters. verify() builds the code
		 // from the four single boxes and not from this field, so the boxes must hold the digits
		 // for the check to pass.
		 editverify.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					 // Length 4 is checked after every edit, so deleting one character from 4 and
					 // typing it again triggers a second verify.
					 if(editverify.getText().toString().length()==4){
						CommonClass.writelog(tag,"editverify.afterTextChanged() 81:OTP entered",OtpActivity.this);
						if(common.is_internet_connected()){
							verify();
						}else{
							common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
						}
					}
					
				}
			});
		 // Each box moves focus forward when it gets a character and back when it is cleared. For
		 // example, typing "5" into otp1 moves the cursor to otp2.
		 otp1.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					try { 
						// An emptied first box keeps the focus, since no box comes before it.
						if(otp1.getText().toString().trim().equalsIgnoreCase("")){
							otp1.requestFocus();
						}else{
					 		otp2.requestFocus();
					 		// Runs on every change that leaves all four boxes non-empty, so
					 		// re-typing any digit sends a new verify request.
					 		if( !otp1.getText().toString().trim().equalsIgnoreCase("") && !otp2.getText().toString().trim().equalsIgnoreCase("") && !otp3.getText().toString().trim().equalsIgnoreCase("") && !otp4.getText().toString().trim().equalsIgnoreCase("")){
					 			CommonClass.writelog(tag,"otp1.afterTextChanged() 81:OTP entered",OtpActivity.this);
								if(common.is_internet_connected()){
									verify();
								}else{
									common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
								}
							}
						}
							
						} catch (Exception e) {
							CommonClass.writelog(tag,"otp1.onTextChanged() 133 : Error: "+e.getMessage(),OtpActivity.this);
						}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				
					
				}
			});
		 // Clearing otp2 sends focus back to otp1, and a character moves it on to otp3.
		 otp2.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					try { 
						if(otp2.getText().toString().trim().equalsIgnoreCase("")){
							otp1.requestFocus();
						}else{
					 		otp3.requestFocus();
					 		if( !otp1.getText().toString().trim().equalsIgnoreCase("") && !otp2.getText().toString().trim().equalsIgnoreCase("") && !otp3.getText().toString().trim().equalsIgnoreCase("") && !otp4.getText().toString().trim().equalsIgnoreCase("")){
					 			CommonClass.writelog(tag,"otp2.afterTextChanged() 81:OTP entered",OtpActivity.this);
								if(common.is_internet_connected()){
									verify();
								}else{
									common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
								}
							}
						}
							
						} catch (Exception e) {
							CommonClass.writelog(tag,"otp2.onTextChanged() 133 : Error: "+e.getMessage(),OtpActivity.this);
						}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				
					
				}
			});
		 // Same pattern for the third box: clearing it goes back to otp2, and a character goes on
		 // to otp4.
		 otp3.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					try { 
						if(otp3.getText().toString().trim().equalsIgnoreCase("")){
							otp2.requestFocus();
						}else{
					 		otp4.requestFocus();
					 		if( !otp1.getText().toString().trim().equalsIgnoreCase("") && !otp2.getText().toString().trim().equalsIgnoreCase("") && !otp3.getText().toString().trim().equalsIgnoreCase("") && !otp4.getText().toString().trim().equalsIgnoreCase("")){
					 			CommonClass.writelog(tag,"otp3.afterTextChanged() 81:OTP entered",OtpActivity.this);
								if(common.is_internet_connected()){
									verify();
								}else{
									common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
								}
							}
						}
							
						} catch (Exception e) {
							CommonClass.writelog(tag,"otp2.onTextChanged() 133 : Error: "+e.getMessage(),OtpActivity.this);
						}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
					
				}
			});
		 // The last box has no next field, so a character keeps the focus here and clearing it
		 // goes back to otp3.
		 otp4.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					try { 
						if(otp4.getText().toString().trim().equalsIgnoreCase("")){
							otp3.requestFocus();
						}else{
					 		otp4.requestFocus();
					 		if( !otp1.getText().toString().trim().equalsIgnoreCase("") && !otp2.getText().toString().trim().equalsIgnoreCase("") && !otp3.getText().toString().trim().equalsIgnoreCase("") && !otp4.getText().toString().trim().equalsIgnoreCase("")){
					 			CommonClass.writelog(tag,"otp4.afterTextChanged() 81:OTP entered",OtpActivity.this);
								if(common.is_internet_connected()){
									verify();
								}else{
									common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
								}
							}
						}
							
						} catch (Exception e) {
							CommonClass.writelog(tag,"otp2.onTextChanged() 133 : Error: "+e.getMessage(),OtpActivity.this);
						}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
					
				}
			});
	 }
	 
	/**
	 * Starts the 60 second countdown after which the OTP can be resent
	 */
	public void coudownstart(){
		try { 
			// The timer runs 60000 ms in total and ticks every 1000 ms. Integer division truncates
			// the remaining time, so 45800 ms shows as 45 seconds.
			countDownTimer = new CountDownTimer(60000, 1000) {
				public void onTick(long millisUntilFinished) {
					txtCounter.setText(getResources().getString(R.string.after)+" " + millisUntilFinished / 1000+" "+getResources().getString(R.string.secresend));
				}

				// At zero the counter text changes to the resend prompt, and the button becomes
				// clickable and shows the active colour.
				public void onFinish() {
					txtCounter.setText(getResources().getString(R.string.resendotptxt));
					btnresend.setClickable(true);
					btnresend.setTextColor(getResources().getColor(R.color.colorPrimaryDarkNew));
				}
			}.start();
			
			} catch (Exception e) {
				CommonClass.writelog(tag,"coudownstart() 106 : Error: "+e.getMessage(),OtpActivity.this);
			}
	}
	 
	 /**
		 * Sends the entered OTP with the mobile number to the server for verification
		 */
		public void verify() {
			// Joins the trimmed content of the four boxes in order. For example, "1","2","3","4"
			// gives "1234".
			String code=otp1.getText().toString().trim()+otp2.getText().toString().trim()+otp3.getText().toString().trim()+otp4.getText().toString().trim();
			boolean cancel = false;
			View focusView = null;
			// Check for a valid Otp.
			if (TextUtils.isEmpty(code) || code.trim().length()!=4) {
				common.setToastMessage(getResources().getString(R.string.enterotp));
				cancel = true;
			} 
			
			if (cancel) {
				if(focusView!=null)
				focusView.requestFocus();
			} else {
			// Connectivity is checked here before the task starts and again inside doInBackground.
			if (common.is_internet_connected()) {
				mAuthTask = new OtpTask();
				// The order of the parameters matters: doInBackground reads the mobile number as
				// params[0] and the code as params[1].
				mAuthTask.execute(common.getSession(ConstValue.COMMON_MOBILEKEY),code);
			} else {
				common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
			}
			}

		}
		
		/**
		 * Requests the server to send a new OTP to the mobile number
		 */
		public void resend() {
			try { 
				// No connectivity check happens here; ResendTask checks in the background and
				// returns COMMON_INTERNETMSG when there is no connection.
				mAuthTask1 = new ResendTask();
				mAuthTask1.execute(common.getSession(ConstValue.COMMON_MOBILEKEY));
				} catch (Exception e) {
					CommonClass.writelog(tag,"resend() 227 : Error: "+e.getMessage(),OtpActivity.this);
				}

		}
		
		/**
		 * Returns null when the whole flow succeeds, and otherwise returns a message. The flags
		 * userfound and IsCouponShow are set in doInBackground and read in onPostExecute, which
		 * always runs after it.
		 */
		public class OtpTask extends AsyncTask<String, Void, String> {
			boolean userfound;
			String mobile;
			boolean IsCouponShow=false;
			@Override
			protected void onPreExecute()
			   {
				// Shown before the network work starts; onPostExecute or onCancelled dismisses it.
				ringProgressDialog = ProgressDialog.show(OtpActivity.this, "",getResources().getString(R.string.loading), true);
			      super.onPreExecute();
			   }
			@Override
			protected String doInBackground(String... params) {
				String responseString=null;
				if(common.is_internet_connected()){
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("MobileNumber", params[0]));
					nameValuePairs.add(new BasicNameValuePair("OTP", params[1]));
			        mobile=params[0];
					JSONParser jsonParser = new JSONParser();
					try {
						 // Sends the number and code as a GET request, and parses the reply as one
						 // JSON object.
						 String json_responce = jsonParser.makeHttpRequest(ConstValue.VERIFYOTP, "GET", nameValuePairs);
						 JSONObject jObj = new JSONObject(json_responce);
						 // A "Name" value of "true" (case-insensitive) means the code matched. Any
						 // other value returns the otpIsNotValid text, which is then shown as a
						 // toast.
						 if(jObj.has("Name") && jObj.getString("Name").equalsIgnoreCase("true")){//OTP Matched
								if(jObj.has("IsCouponCode") && jObj.getString("IsCouponCode").equalsIgnoreCase("true")){
									IsCouponShow=true;
								}else{
									IsCouponShow=false;
								}
							 // An Id of "0" means the number has no customer, so userfound stays
							 // false and onPostExecute opens registration. If "Id" is missing,
							 // getString throws a JSONException, and its message is returned
							 // instead.
							 if(jObj.has("Id") && jObj.getString("Id").equalsIgnoreCase("0") ){
								 userfound=false;
							 }else{
								 CommonClass.writelog(tag,"OtpTask.doInBackground 165: GetDataFromService:"+jObj.toString(),OtpActivity.this);
								 // onPostExecute checks these two session entries, mobile_verified
								 // true and a non-empty COMMON_KEY, before it opens any screen.
								 common.setSessionBool("mobile_verified", true);
								 common.setSession(ConstValue.COMMON_KEY,jObj.getString("Id"));
								//store IsOther
								 boolean isOther = jObj.has("Isother") && jObj.getString("Isother").equalsIgnoreCase("true");
								 common.setSession(ConstValue.COMMON_OTHER, String.valueOf(isOther));
								 common.setSessionBool("Other", isOther);
								userfound=true;
								
								//load app loading data
								List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>(2);
								//Add MobileNo Code
								nameValuePairs1.add(new BasicNameValuePair("MobileNumber",common.getSession(ConstValue.COMMON_MOBILEKEY)));
								//Add VersionCode
								nameValuePairs1.add(new BasicNameValuePair("VersionCode",ConstValue.COMMON_AppVERSIONCODE));
								//Add CustomerId from session
								nameValuePairs1.add(new BasicNameValuePair("CustID",common.getSession(ConstValue.COMMON_KEY)));
								//set device name
								nameValuePairs1.add(new BasicNameValuePair("Model",Build.MODEL));
								//set ManuFaturername
								 nameValuePairs1.add(new BasicNameValuePair("Manufact",Build.MANUFACTURER));
								 //set OS version
								 nameValuePairs1.add(new BasicNameValuePair("OsVersion",Build.VERSION.RELEASE));
								 //setPhoneWidth
								 nameValuePairs1.add(new BasicNameValuePair("Width",widthphone));
								//setPhoneHeight
								 nameValuePairs1.add(new BasicNameValuePair("Height",heightphone));
								 //Add AppVersion name
								 nameValuePairs1.add(new BasicNameValuePair("AppVersion", ConstValue.COMMON_AppVERSIONNAME));
								 
								// A second request, made only for a found customer, loads the app
								// start-up settings using the customer id that was just saved in
								// the session.
								JSONParser jsonParser1 = new JSONParser();
							    try{
								   String json_responce1 = jsonParser1.makeHttpRequest(ConstValue.GETAPPLODINGDATA, "POST", nameValuePairs1);
									 // The raw reply goes into the session before the newlines are
									 // removed, so the stored copy keeps its original text.
									 common.setSession(ConstValue.COMMON_LOADDATA,json_responce1);
									 json_responce1 = json_responce1.replace("\n", "");
									 JSONObject jObj1 = new JSONObject(json_responce1);
							            
									    	// These flags go into static ConstValue fields shared
									    	// across the app. COMMON_LAUNCHIMAGE decides between
									    	// the launch-image screen and home after login.
									    	if(jObj1.has("ShowCategory") && jObj1.getString("ShowCategory").equalsIgnoreCase("true")){
									    		ConstValue.COMMON_CATEGORYBOX=true;
									    	}else{
									    		ConstValue.COMMON_CATEGORYBOX=false;
									    	}
									    	
										    if(jObj1.has("ShowLaunchImage") && jObj1.getString("ShowLaunchImage").equalsIgnoreCase("true")){
										    	ConstValue.COMMON_LAUNCHIMAGE=true;
										    }else{
									    		ConstValue.COMMON_LAUNCHIMAGE=false;
									    	}
										    
										    	if(jObj1.has("ShowTopBanner") && jObj1.getString("ShowTopBanner").equalsIgnoreCase("true")){
										    		ConstValue.COMMON_TOPBANNER=true;
										    	}else{
											    	ConstValue.COMMON_TOPBANNER=false;
										    	}
										    
										    // Stored only when the value is present and is neither
										    // "false" nor empty.
										    if(jObj1.has("OrderFeedback") && !jObj1.getString("OrderFeedback").equalsIgnoreCase("false") && !jObj1.getString("OrderFeedback").equalsIgnoreCase("")){
										    	common.OrderFeedbackStore(jObj1.getString("OrderFeedback"));
										    }
										    
										    // Skipped when the value is missing, "null", empty or
										    // "false".
										    if(jObj1.has("ProductTicks") && !jObj1.getString("ProductTicks").equalsIgnoreCase("null") && !jObj1.getString("ProductTicks").equalsIgnoreCase("") && !jObj1.getString("ProductTicks").equalsIgnoreCase("false")){
												common.setSession(ConstValue.COMMON_ALLPRODUCTTICKS,jObj1.getString( "ProductTicks" ));
											}
										    
										    
										    // Kept only when present and not "null" or empty; the
										    // string is converted to an integer for the global
										    // cache timing.
										    if(jObj1.has("CacheTiming") && !jObj1.getString("CacheTiming").equalsIgnoreCase("null") && !jObj1.getString("CacheTiming").equalsIgnoreCase("")){
										    	ConstValue.COMMON_CACHINGTIME=Integer.valueOf(jObj1.getString( "CacheTiming" ));
											}
										    
										
										  //store categories in session    
										    if(jObj1.has("Catg")){
									                  // A failure here is only logged and leaves
									                  // responseString null, so login still goes ahead
									                  // without the saved categories.
									                  try { 
										                	 common.setSession(ConstValue.COMMON_CATGJSON,jObj1.getString( "Catg" ));
										                	 common.setSession(ConstValue.COMMON_CATGTICKS,jObj1.getString( "ticks" ));
									                 }  catch (Exception ex) {
														CommonClass.writelog(tag,"doInBackground() 430: MobileNo:"+common.getSession(ConstValue.COMMON_MOBILEKEY)+": Current VersionCode:"+ConstValue.COMMON_AppVERSIONCODE+": Json Response:"+jObj.toString()+" Error:"+ex.getMessage(),OtpActivity.this);
									                 }
													}
									                 
								                
							             }catch(JSONException e){
							            	 // A failure while loading data returns a message, so
							            	 // onPostExecute shows it and does not navigate, even
							            	 // though the session already marks the number as
							            	 // verified.
							            	 responseString=e.getMessage();
							            	 CommonClass.writelog(tag,"doInBackground() 429: MobileNo:"+common.getSession(ConstValue.COMMON_MOBILEKEY)+": JSONException Error: "+e.getMessage(),OtpActivity.this);
							             }catch(IOException e){
										        	responseString=e.getMessage();
											        e.printStackTrace();
											        CommonClass.writelog(tag,"doInBackground() 434: "+" MobileNo:"+common.getSession(ConstValue.COMMON_MOBILEKEY)+": IOException Error: "+e.getMessage(),OtpActivity.this);
										}
							         }
						         }else{
			            			 responseString= getResources().getString(R.string.otpIsNotValid);
			            		 }
								 
						}catch(JSONException e){
			            	 responseString=e.getMessage();
			            	 CommonClass.writelog(tag,"OtpTask: doInBackground() 179 :"+" MobileNo:"+params[0]+" :JSONException Error: "+e.getMessage(),OtpActivity.this);
			             }catch(IOException e){
			        	responseString=e.getMessage();
				        e.printStackTrace();
				        CommonClass.writelog(tag,"OtpTask: doInBackground() 179 :"+" MobileNo:"+params[0]+" :IOException Error: "+e.getMessage(),OtpActivity.this);
				      	}
					
				}else{
	        		 // Returned when there is no connection, so onPostExecute shows this text as a
	        		 // toast.
	        		 responseString="Please connect mobile with working Internet";
	        	}
				return responseString;
			}
		
			@Override
			protected void onPostExecute(final String success) {
				// Cleared first, so the reference is released even if the code below throws.
				mAuthTask = null;
				try { 
					ringProgressDialog.dismiss();
					// Null means both requests finished without a message to report.
					if(success==null){
							if(userfound){//if user matched
								// When the "Other" flag is set, navigation waits for the OK button
								// of a non-cancelable dialog, and the direct path below is
								// skipped. "Other" was set from this customer's answer above.
								boolean isprocess=false;
								// The boolean "Other" was written in doInBackground from this
								// login's reply.
								if(common.getSessionBool("Other")){
									isprocess=true;
									 AlertDialog.Builder alertDialog = new AlertDialog.Builder(OtpActivity.this,R.style.AlertDialogCustom);
									 alertDialog.setTitle(getResources().getString(R.string.Imp));
									 alertDialog.setCancelable(false);
									 alertDialog.setMessage(Html.fromHtml(getResources().getString(R.string.Imptxt)));
									 alertDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
										 @Override
										 public void onClick(DialogInterface dialog, int which) {
											 try { 
												 // Repeats the same session check and the same choice
												 // of screen as the direct path below; the only
												 // difference is that it runs when OK is pressed.
												 if(common.getSessionBool("mobile_verified") && !common.getSession(ConstValue.COMMON_KEY).equalsIgnoreCase("")){
													 if(IsCouponShow){//if true Show CouponCode
														 Intent intent = new Intent(OtpActivity.this,CouponActivity.class);
														 // The three flags start a fresh task, so back cannot
														 // return to the OTP screen.
														 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
														 startActivity(intent);
														 common.onClickAnimation(OtpActivity.this);
														 finish();
													 }else{//Otherwise redirect to launch image or home
														 	if(ConstValue.COMMON_LAUNCHIMAGE){
														 		Intent intent = new Intent(OtpActivity.this,LaunchImageActivity.class);
														 		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
														 		startActivity(intent);
														 		common.onClickAnimation(OtpActivity.this);
														 		finish();
													 		}else{
															 	hideKeyboard(OtpActivity.this);
															 	Intent intent = new Intent(OtpActivity.this, home_activity_new.class);
																intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
																startActivity(intent);
																common.onClickAnimation(OtpActivity.this);
																finish();
														 	}
														 }
													 }
													 } catch (Exception e) {
														 Log.e("OtpActivity", "alertDialog onClick():YES: Error:218:"+e.getMessage());
														 CommonClass.writelog(tag,"alertDialog onClick():YES: Error:218:"+e.getMessage(),OtpActivity.this);
													}
											 }
									 });
									 alertDialog.show();
								}
								
								 // Runs only when no dialog was shown. If the session check fails,
								 // nothing happens and the user stays on this screen.
								 if(!isprocess){
									 if(common.getSessionBool("mobile_verified") && !common.getSession(ConstValue.COMMON_KEY).equalsIgnoreCase("")){
										if(IsCouponShow){//if true Show CouponCode
											Intent intent = new Intent(OtpActivity.this,CouponActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
											startActivity(intent);
											common.onClickAnimation(OtpActivity.this);
											finish();
										}else{
											if(ConstValue.COMMON_LAUNCHIMAGE){
												Intent intent = new Intent(OtpActivity.this,LaunchImageActivity.class);
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
												startActivity(intent);
												common.onClickAnimation(OtpActivity.this);
												finish();
											}else{
												hideKeyboard(OtpActivity.this);
												Intent intent = new Intent(OtpActivity.this, home_activity_new.class);
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
												startActivity(intent);
												common.onClickAnimation(OtpActivity.this);
												finish();
											}
										}
										
									 }
								 }
							}else{
									// No customer exists for this number, so registration opens
									// with the mobile number passed in the "mobilenumber" extra.
									Intent intent = new Intent(OtpActivity.this,RegisterActivity.class);
									intent.putExtra("mobilenumber", mobile);
									startActivity(intent);
									common.onClickAnimation(OtpActivity.this);
									finish();
							}
					   }else{
						   // A reply equal to COMMON_INTERNETMSG opens the crash screen; any other
						   // message is shown as a toast.
						   if(success.equals(ConstValue.COMMON_INTERNETMSG)){
							   CommonClass.AppCrashScreen(OtpActivity.this, 1,"OtpActivity",success);
						   }else{
							   common.setToastMessage(success);
						   }
							 // Moves the cursor to the last box so the user can correct the code.
							 otp4.requestFocus();
					   }
				} catch (Exception e) {
					CommonClass.writelog(tag,"OtpTask: onPostExecute() 207 : Error: "+e.getMessage(),OtpActivity.this);
				}

			}

			@Override
			protected void onCancelled() {
				// Cleared here as in onPostExecute, and the progress dialog is dismissed as well.
				mAuthTask = null;
				ringProgressDialog.dismiss();
			}
		}
		
		/**
		 * Asks the server to send a new code to the session mobile number, and returns null on
		 * success or otherwise an error message.
		 */
		public class ResendTask extends AsyncTask<String, Void, String> {
			
			@Override
			protected void onPreExecute()
			   {
				ringProgressDialog = ProgressDialog.show(OtpActivity.this, "",getResources().getString(R.string.loading), true);
			      super.onPreExecute();
			   }
			@Override
			protected String doInBackground(String... params) {
				String responseString=null;
				
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("MobileNumber", params[0]));
					if(common.is_internet_connected()){
						JSONParser jsonParser = new JSONParser();
						try {
							 // The only parameter is the mobile number, sent as a POST request.
							 String json_responce = jsonParser.makeHttpRequest(ConstValue.GETRESENDOTP_NEW, "POST", nameValuePairs);
							 // parsed only to check that the response is valid JSON
							 new JSONObject(json_responce);
						}catch(JSONException e){
				            responseString=e.getMessage();
				            CommonClass.writelog(tag,"ResendTask:doInBackground() 260 :JSONException Error: "+e.getMessage(),OtpActivity.this);
				         }catch(IOException e){
				           	responseString=e.getMessage();
				           	e.printStackTrace();
				        	CommonClass.writelog(tag,"ResendTask:doInBackground() 265 :IOException Error: "+e.getMessage(),OtpActivity.this);
				        }
					}else{
						// Returned instead of making the call, so the countdown still restarts in
						// onPostExecute.
						responseString=ConstValue.COMMON_INTERNETMSG;
					}
				return responseString;
			}
			
			@Override
			protected void onPostExecute(final String success) {
				mAuthTask1 = null;
				try { 
					ringProgressDialog.dismiss();
					// The countdown restarts and resend is disabled after every attempt, whether
					// it worked or not; only a null result shows the success toast.
					coudownstart();
					btnresend.setClickable(false);
					btnresend.setTextColor(getResources().getColor(R.color.bolgque));
					if(success==null){
						common.setToastMessage(getResources().getString(R.string.otpsucess));
					   }
				} catch (Exception e) {
					CommonClass.writelog(tag,"ResendTask:onPostExecute() 289 : Error: "+e.getMessage(),OtpActivity.this);
				}
			}

			@Override
			protected void onCancelled() {
				mAuthTask1 = null;
				ringProgressDialog.dismiss();
			}
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Cancelling the timer stops onTick and onFinish from updating views after the
			// activity is gone.
			if(countDownTimer != null){
				countDownTimer.cancel();
			}
			// The static fields are cleared only while they still point at this instance's views,
			// so a newer instance that has already replaced them keeps its own references.
			if(otp1 == findViewById(R.id.otp1)){
				editverify = null;
				otp1 = null;
				otp2 = null;
				otp3 = null;
				otp4 = null;
			}
			// Dismisses a dialog that is still open when the activity closes while a task is
			// running.
			if(ringProgressDialog != null){
				if (ringProgressDialog.isShowing()) {
					ringProgressDialog.dismiss();
				}	
			}
		}
	 
	 @Override
		public boolean onOptionsItemSelected(MenuItem item) {
			try {
		        int id = item.getItemId();
		             // The up arrow acts like back and uses the back animation;
		             // super.onOptionsItemSelected is still called for every item afterwards.
		             if (id == android.R.id.home) {
		            	 super.onBackPressed();
		                 common.onBackClickAnimation(this);
		             }
			}catch (Exception ex) {
				Log.e("ViewCartActivity","onOptionsItemSelected() Error:118:"+ex.getMessage());
			}
			return super.onOptionsItemSelected(item);
		}
}
