/*
 * Lets a user edit their name, email, password and mobile number, and optionally pick a new
 * profile photo. On start, init sets up the views and fills them from the stored session. Tapping
 * the photo checks runtime permissions, then a dialog offers camera or gallery, and
 * onActivityResult stores the picked image's local path in str_image. Save validates the input and
 * runs ProfileUpdateTask, which uploads the fields and image and rewrites the session on success.
 * A changed mobile number then goes through OtpRequestClass to the OTP screen; otherwise the user
 * returns home. The str_* fields carry values between these steps, so checkvalidity must fill them
 * before the task reads them.
 */
package com.torrorex.aromatus;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.torrorex.aromatus.parserclass.JSONParser;
import com.torrorex.aromatus.parserclass.PostAndGetRequestClass;
import com.torrorex.aromatus.sharedPreferenceClass.SessionManagement;
import com.torrorex.aromatus.utils.Utils;
import com.torrorex.aromatus.utils.StringConstants;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ProfileUpdateScreen extends AppCompatActivity {
	private TextView nametitle, emailtitle, mobilenumbertitle, nametxt, mailtxt, savetxt, titletxt, passwordtitle;
	private CircleImageView profilepic;
	private EditText et_name, et_email, et_password, et_mobile;
	/**
	 * str_image stays empty until a photo is picked. str_oldmobile keeps the stored number so a
	 * change can be detected after a successful update.
	 */
	private String str_image = "", str_name, str_email, str_password, str_mobile, str_userid, str_oldimage, str_oldmobile;
	private Utils utils;
	/**
	 * Screen size in pixels. A quarter of the width sets both the photo view's size and the size
	 * that picked images are scaled to.
	 */
	private int width, height;
	private RelativeLayout backbtn, savebtn;
	private SessionManagement sessionManagement;
	private Typeface typeface, typeface1;
	/**
	 * Cart count and cost read from the session. They are written back unchanged when the session
	 * is rebuilt after an update.
	 */
	private String totalcost, totalitems;
	/*This is for image */
	private File sdImageMainDirectory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_update_screen);
		getSupportActionBar().hide();
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		init();
	}

	private void init() {
		typeface = Typeface.createFromAsset(getAssets(), "fonts/GT-Walsheim-Pro-Medium.ttf");
		typeface1 = Typeface.createFromAsset(getAssets(), "fonts/GT-Walsheim-Pro-Light.ttf");
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		utils = new Utils();

		File dir;
		// The folder on external storage is named after the app.
		dir = new File(Environment.getExternalStorageDirectory() + File.separator + "/" + getString(R.string.app_name) + File.separator);
		if (!dir.exists()) {
			dir.mkdirs();
		} else {
			// delete only removes an empty directory. Either way, mkdirs leaves the folder present
			// for the image file below.
			dir.delete();
			dir.mkdirs();
		}
		// The name is the current millisecond count, then the app name, then ".jpg", so each
		// screen instance gets a fresh camera target.
		sdImageMainDirectory = new File(dir, String.valueOf(System.currentTimeMillis()) + getString(R.string.app_name) + ".jpg");
		sessionManagement = new SessionManagement(this);
		savetxt = (TextView) findViewById(R.id.savetxt);
		savetxt.setTypeface(typeface);
		titletxt = (TextView) findViewById(R.id.titletxt);
		titletxt.setTypeface(typeface);
		nametitle = (TextView) findViewById(R.id.nametitle);
		nametitle.setTypeface(typeface1);
		emailtitle = (TextView) findViewById(R.id.emailtitle);
		emailtitle.setTypeface(typeface1);
		mobilenumbertitle = (TextView) findViewById(R.id.mobilenumbertitle);
		mobilenumbertitle.setTypeface(typeface1);
		backbtn = (RelativeLayout) findViewById(R.id.backbtn);
		savebtn = (RelativeLayout) findViewById(R.id.savebtn);
		profilepic = (CircleImageView) findViewById(R.id.profilepic);
		// Square view a quarter of the screen wide; for example, 1080 px gives 270 x 270.
		profilepic.getLayoutParams().width = width / 4;
		profilepic.getLayoutParams().height = width / 4;
		nametxt = (TextView) findViewById(R.id.nametxt);
		nametxt.setTypeface(typeface);
		mailtxt = (TextView) findViewById(R.id.mailtxt);
		mailtxt.setTypeface(typeface1);
		passwordtitle = (TextView) findViewById(R.id.passwordtitle);
		passwordtitle.setTypeface(typeface1);
		et_name = (EditText) findViewById(R.id.et_name);
		et_name.setTypeface(typeface1);
		et_email = (EditText) findViewById(R.id.et_email);
		et_email.setTypeface(typeface1);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password.setTypeface(typeface1);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_mobile.setTypeface(typeface1);
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoHome();

			}
		});

		savebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkvalidity();

			}
		});

		profilepic.setOnClickListener(new View.OnClickListener() {

			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onClick(View v) {
				// Below Android M, permissions are granted at install, so the dialog opens
				// directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						// Without camera access, both permissions are asked for together.
						// Otherwise only storage is asked for if still missing. Either way the
						// dialog is not opened here, so the user must tap again after granting.
						requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
					} else if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
					} else {
						pictureDialog();
					}
				} else {
					pictureDialog();
				}
			}

		});

		setSavedDetails();
	}

	/**
	 * Checks run in order, and the first failure shows its toast and stops. Only when all pass and
	 * a network is available does the upload start.
	 */
	private void checkvalidity() {
		str_name = et_name.getText().toString();
		str_email = et_email.getText().toString();
		str_password = et_password.getText().toString();
		str_mobile = et_mobile.getText().toString();
		// When the password field is hidden, an empty password is sent and both password checks
		// are skipped.
		if (et_password.getVisibility() == View.GONE) {
			str_password = "";
		}
		if (str_name.equals("") || str_name.trim().length() == 0) {
			calltoast(getResources().getString(R.string.enter_name));
		} else if (str_email.equals("") || str_email.trim().length() == 0) {
			calltoast(getResources().getString(R.string.enter_email));
		} else if (!signupEmail(str_email)) {
			calltoast(getResources().getString(R.string.enter_validmail));
		} else if (et_password.getVisibility() == View.VISIBLE && (str_password.equals("") || str_password.trim().length() == 0)) {
			calltoast(getResources().getString(R.string.enter_password));
		} else if (et_password.getVisibility() == View.VISIBLE && str_password.length() < 6) {
			calltoast(getResources().getString(R.string.password_must_6));
		} else if (str_mobile.equals("") || str_mobile.trim().length() == 0) {
			calltoast(getResources().getString(R.string.enter_mobile));
		} else {
			if (Utils.isNetworkAvailable(ProfileUpdateScreen.this)) {
				new ProfileUpdateTask().execute();
			} else {
				calltoast(getResources().getString(R.string.no_internet));
			}
		}

	}

	private boolean signupEmail(String email) {
		String emailPattern = "^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(emailPattern);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Replaced by the session's map in setSavedDetails.
	 */
	private HashMap<String, String> user = new HashMap<String, String>();

	private void setSavedDetails() {
		user = sessionManagement.getUserDetails();
		str_userid = user.get("customerid");
		str_oldmobile = user.get("mobilenum");
		et_name.setText(user.get("name"));
		nametxt.setText(user.get("name"));
		et_email.setText(user.get("email"));
		mailtxt.setText(user.get("email"));
		et_mobile.setText(str_oldmobile);
		str_oldimage = user.get("userimage");
		totalitems = user.get("customeritems");
		totalcost = user.get("customeritemscost");
		// A missing value, a blank one, or the literal text "null" becomes "0".
		if (totalitems == null || totalitems.trim().length() == 0 || totalitems.equalsIgnoreCase("null")) {
			totalitems = "0";
		}
		if (totalcost == null || totalcost.trim().length() == 0 || totalcost.equalsIgnoreCase("null")) {
			totalcost = "0";
		}
		// The photo loads only when a stored image URL is non-blank. Otherwise the view keeps its
		// layout image, and the profile icon also stands in while loading or on error.
		if (str_oldimage.trim().length() != 0) {
			Picasso.with(ProfileUpdateScreen.this).load(str_oldimage).placeholder(R.mipmap.profileicon).error(R.mipmap.profileicon).fit().into(profilepic);
		}
	}

	private class ProfileUpdateTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog stays up until onPostExecute dismisses it.
			utils.showProgressDialog(ProfileUpdateScreen.this);
		}

		@Override
		protected JSONObject doInBackground(String... args) {

			JSONParser jsonParser = new JSONParser();

			Map<String, String> params = new HashMap<>();
			params.put(StringConstants.APIKEY, StringConstants.APIVALUE);
			params.put("user_id", str_userid);
			params.put("user_name", str_name);
			params.put("email", str_email);
			params.put("mobile", str_mobile);
			// The hidden-field case sends an empty string here, as set in checkvalidity.
			params.put("password", str_password);
			Log.e("userid", "" + str_userid);
			Log.e("username", "" + str_name);
			Log.e("email", "" + str_email);
			Log.e("mobile", "" + str_mobile);
			Log.e("image", "" + str_image);
			// The image path is passed under the field name user_image. It is empty when no photo
			// was picked.
			JSONObject json = jsonParser.getJSONFromFileData(StringConstants.BASE_URL + StringConstants.PROFILEUPDATE_URL, params, str_image, "user_image");
			return json;

		}

		@Override
		protected void onPostExecute(JSONObject json) {
			utils.dismissDialog();
			Log.e("profile update response", "" + json);
			if (json != null) {
				String status = json.optString("status");
				String message;
				// Language "0" picks the message key; any other value picks message_ar.
				if (sessionManagement.getLanguage().equalsIgnoreCase("0")) {
					message = json.optString("message");
				} else {
					message = json.optString("message_ar");
				}

				// The server's message is shown whether the update succeeded or not.
				calltoast(message);
				if (status.equalsIgnoreCase("true")) {
					String imagebasepath = json.optString("user_image_path");
					JSONObject userdetails = json.optJSONObject("user_details");
					String id = userdetails.optString("uid");
					String name = userdetails.optString("first_name");
					String email = userdetails.optString("email_id");
					String pwd = userdetails.optString("password");
					String mobile = userdetails.optString("phone_number");
					String image = userdetails.optString("user_image");
					if (image != null && !image.equalsIgnoreCase("null") && image.trim().length() != 0) {
						// The server returns a bare file name, so the full URL is base + "/" +
						// name; for example, ".../users" and "p.jpg" give ".../users/p.jpg".
						image = imagebasepath + "/" + image;
					} else {
						image = "";
					}
					// Overwrites the session with the server's copy of the user, keeping the cart
					// totals read earlier.
					sessionManagement.createLoginSession(id, name, email, pwd, mobile, totalitems, totalcost, image);
					// A new mobile number (compared ignoring case) needs OTP confirmation before
					// the user goes on.
					if (!str_oldmobile.equalsIgnoreCase(str_mobile)) {
						if (Utils.isNetworkAvailable(ProfileUpdateScreen.this)) {
							new OtpRequestClass().execute();
						} else {
							calltoast("No internet connection");
						}
					} else {
						if (sessionManagement.isLoggedIn()) {
							gotoHome();

						} else {
							// The number is unchanged but the session is not logged in, so the
							// user goes straight to OTP entry for the current number.
							Intent i = new Intent(ProfileUpdateScreen.this, OTP.class);
							i.putExtra("mobile_number", str_mobile);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
							overridePendingTransition(R.anim.slidein, R.anim.slideout);
						}
					}
				}

			} else {
				calltoast(getResources().getString(R.string.not_responding));
			}
		}
	}

	private class OtpRequestClass extends AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			utils.showProgressDialog(ProfileUpdateScreen.this);
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			PostAndGetRequestClass postreq = new PostAndGetRequestClass();
			Map<String, String> params = new HashMap<>();
			params.put(StringConstants.APIKEY, StringConstants.APIVALUE);

			params.put("mobile", str_mobile);
			// Sends only the API key and the new mobile number.
			JSONObject json = postreq.postData(params, StringConstants.BASE_URL + StringConstants.OTPSEND_URL);

			return json;

		}

		@Override
		protected void onPostExecute(JSONObject json) {
			utils.dismissDialog();
			Log.e("otp send request", "" + json);
			if (json != null) {
				String otp_status = json.optString("status");
				String message;
				if (sessionManagement.getLanguage().equalsIgnoreCase("0")) {
					message = json.optString("message");
				} else {
					message = json.optString("message_ar");
				}
				calltoast(message);
				// On a false status only the toast shows and the user stays on this screen.
				if (otp_status.equalsIgnoreCase("true")) {
					Intent i = new Intent(ProfileUpdateScreen.this, OTP.class);
					i.putExtra("mobile_number", str_mobile);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					overridePendingTransition(R.anim.slidein, R.anim.slideout);
				}

			} else {
				calltoast(getResources().getString(R.string.not_responding));
			}
		}
	}

	private void calltoast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/*From here all are image work*/
	private void pictureDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.okcanceldialogbox);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		// Reuses a generic two-button layout, relabelling the cancel button as camera and the
		// apply button as gallery.
		Button camera = (Button) dialog.findViewById(R.id.btncancel);
		camera.setText(getResources().getString(R.string.camera));
		Button gallery = (Button) dialog.findViewById(R.id.btnapply);
		gallery.setText(getResources().getString(R.string.gallery));
		TextView textView = (TextView) dialog.findViewById(R.id.text);
		textView.setText(getResources().getString(R.string.select_pic));
		gallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 2 is matched by the gallery branch of onActivityResult.
				startActivityForResult(galleryIntent, 2);
				dialog.dismiss();
			}
		});

		camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri outputFileUri = Uri.fromFile(sdImageMainDirectory);
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT set, the photo is written to the target file, which
				// onActivityResult reads. Request code 1 marks the camera branch there.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
				cameraIntent.putExtra("return-data", true);
				startActivityForResult(cameraIntent, 1);
				dialog.dismiss();
			}
		});

		dialog.show();
		// Sized after show() so the dialog spans the full screen width.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Uri goturi = Uri.fromFile(sdImageMainDirectory);
			// The photo is decoded from the target file, then scaled to the same quarter-width
			// square as the view.
			Bitmap bitmap = BitmapFactory.decodeFile(sdImageMainDirectory.getAbsolutePath());
			bitmap = Utils.getResizedBitmap(bitmap, width / 4, width / 4);
			str_image = goturi.getPath();
			Log.e("path", str_image);
			profilepic.setImageBitmap(bitmap);
		}
		if (requestCode == 2 && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			try {
				// Any exception here skips the remaining steps, so the previous str_image and
				// preview stay in place.
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
				bitmap = Utils.getResizedBitmap(bitmap, width / 4, width / 4);
				// The upload needs a file path, not a content Uri, so the path is looked up
				// through MediaStore.
				str_image = getPathFromURI(uri);
				Log.e("path", str_image);
				profilepic.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only code 100, used by the photo tap, is handled. The result only shows a toast; the
		// picture dialog is not opened.
		if (requestCode == 100) {
			// An interrupted request gives no results; every permission asked for must be granted.
			boolean granted = grantResults.length > 0;
			for (int result : grantResults) {
				granted = granted && result == PackageManager.PERMISSION_GRANTED;
			}
			if (granted) {
				calltoast(getResources().getString(R.string.permission_granted));
			} else {
				calltoast(getResources().getString(R.string.must_allow));
			}
			return;
		}
	}

	/**
	 * Reads the DATA column of the first row and returns null when the query gives no rows. The
	 * cursor is closed even if reading fails.
	 */
	public String getPathFromURI(Uri contentUri) {
		String res = null;
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				res = cursor.getString(column_index);
			}
		} finally {
			cursor.close();
		}
		return res;
	}

	private void gotoHome() {
		// A logged-in user is sent to PerfumeMain with the session's name, email and image.
		// Otherwise the screen just closes.
		if (sessionManagement.isLoggedIn()) {
			HashMap<String, String> user = sessionManagement.getUserDetails();
			Intent i = new Intent(ProfileUpdateScreen.this, PerfumeMain.class);
			// Clear-top drops screens above an existing PerfumeMain, and finish removes this one
			// too.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("username", user.get("name"));
			i.putExtra("usermail", user.get("email"));
			i.putExtra("userimage", user.get("userimage"));
			startActivity(i);
			overridePendingTransition(R.anim.slidein, R.anim.slideout);
			finish();

		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same route as the back button, rather than simply closing.
		gotoHome();
	}
}
