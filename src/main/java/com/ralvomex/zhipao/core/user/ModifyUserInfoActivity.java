/*
 * Shows and edits the signed-in user's profile: name, gender, height, weight, birthday, interests,
 * BMI and avatar. initViews binds the views, reads the current user from the application's session
 * and fills the screen through loadUserInfo. Each row's tap goes to OnViewClickListener, which
 * opens a bottom-sheet dialog through showDialogView and writes the choice back to the activity's
 * fields and the on-screen text. Height and weight stay metric in the height and weight fields
 * even when imperial units are displayed, and BMI is always computed from those metric values.
 * Saving copies the fields into the session user and sends them through ApiClient, and
 * UserInfoCallback replaces the session user and local record on success. The avatar path goes
 * from showPhotoPicker through camera or gallery to a crop, and then refreshData, via uploadPhoto,
 * sends the file with uploadImage on a worker thread.
 */
package com.ralvomex.zhipao.core.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.google.gson.Gson;
import com.ralvomex.zhipao.R;
import com.ralvomex.zhipao.core.MyApplication;
import com.ralvomex.zhipao.core.activity.BaseBleActivity;
import com.ralvomex.zhipao.core.adapter.DecimalWheelAdapter;
import com.ralvomex.zhipao.core.adapter.TextWheelAdapter;
import com.ralvomex.zhipao.core.api.ApiClient;
import com.ralvomex.zhipao.core.data.UserDao;
import com.ralvomex.zhipao.core.model.UserHeadImg;
import com.ralvomex.zhipao.core.model.UserJson;
import com.ralvomex.zhipao.core.util.FileUtil;
import com.ralvomex.zhipao.core.util.HttpUtil;
import com.ralvomex.zhipao.core.util.ImageUtils;
import com.ralvomex.zhipao.core.util.KeyboardUtils;
import com.ralvomex.zhipao.core.util.NetworkErrorHandler;
import com.ralvomex.zhipao.core.util.PermissionHelper;
import com.ralvomex.zhipao.core.util.TipHelper;
import com.ralvomex.zhipao.core.util.UnitFormat;
import com.ralvomex.zhipao.core.util.ClickThrottle;
import com.ralvomex.zhipao.core.widget.CommonDialog;
import com.ralvomex.zhipao.core.widget.RoundImageView;

import app.log.DebugLog;
import app.net.HttpTransport;
import app.network.ActivityHelper;
import app.network.DensityUtils;
import app.network.ToastUtil;
import ui.dialog.ActionSheetDialog;
import ui.dialog.SheetAnimation;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.WheelView;

public class ModifyUserInfoActivity extends BaseBleActivity implements
		UserRefreshable {

	private TextView nameText;
	private TextView bmiText;
	private TextView ageText;
	private int userId;
	private String token;
	private TextView interestText;
	private TextView heightText;
	private TextView weightText;
	private ImageButton sexButton;
	private View heightLayout;
	private View weightLayout;
	private View interestLayout;
	private View bmiLayout;
	private View ageLayout;
	/**
	 * Height in centimetres as a string, kept metric even when the screen shows inches; read by
	 * the BMI code and sent as-is by saveUserInfo.
	 */
	private String height;
	/**
	 * Weight in kilograms as a string, kept metric even when the screen shows pounds; read by the
	 * BMI code and sent as-is by saveUserInfo.
	 */
	private String weight;
	/**
	 * Gender sent on save: "m" or "f" from stored data or picks, or "n" when the sex dialog is
	 * confirmed with nothing checked; loadUserInfo maps any unknown stored gender to "m".
	 */
	private String genderCode = "f";
	private View logoutView;
	private View pwdLayout;
	private CommonDialog alertDialog;
	private ActionSheetDialog dialog;
	private RoundImageView headImage;
	private String appDirName = "/ZhiPao";
	private String imgDirName = "/img";
	/**
	 * Folder for camera output; stays null when initImageDir cannot create the app folder, which
	 * disables the camera option.
	 */
	private File imageDir = null;
	/**
	 * Shared by the camera, gallery and crop results: set before capture or from the gallery
	 * result, then read again when the crop returns.
	 */
	private Uri imageUri;
	/**
	 * Name chosen for the next avatar file in showPhotoPicker; uploadPhoto later looks for a file
	 * with this name.
	 */
	private String headImgFileName;
	private String headImgUrl;
	private String gender;
	private String birthday;
	private String tag2 = ModifyUserInfoActivity.class.getSimpleName();
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, alongside the
	 * literal codes 4 to 8.
	 */
	private static final int REQUEST_PHOTO=1;
	private static final int REQUEST_GALLERY=2;
	private static final int REQUEST_CROP=3;
	private File headImgFile;
	private PermissionHelper permissionHelper;

	public void onRefreshTimeout() {

	}

	public void onRefreshStart() {

	}

	public void onRefreshStop() {

	}

	public void onRefreshPause() {

	}

	public void onRefreshError() {

	}

	public void onRefreshComplete() {

	}

	public void onRefreshCancel() {

	}

	public void onRefreshResume() {

	}

	/**
	 * Starts the avatar upload; the user can only upload after a photo has been picked and
	 * cropped, because uploadPhoto needs headImgFileName.
	 */
	@Override
	public void refreshData() {
		uploadPhoto();
	}

	private void uploadPhoto() {
		showLoadingById(R.string.UploadingPhotos);

		// The upload reads from the headImg folder of external storage, not from imageDir, so the
		// cropped avatar must have been written there under headImgFileName beforehand.
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/ZhiPao/headImg";
		// headImgFileName must already be set by showPhotoPicker; java.io.File rejects a null
		// child name with a NullPointerException.
		final File headImgFile = new File(filePath, headImgFileName);

		// A missing file ends the upload here, and the loading indicator shown above is dismissed
		// before returning.
		if(!headImgFile.exists()){
			TipHelper.showTip(this,getText(R.string.FileNotExist));
			delayedDismissLoading();
			return;
		}

		// userId is refreshed from the session rather than trusted from initViews, in case the
		// current user has changed since then.
		userId = ((MyApplication) getApplication()).getUserSession().getCurrentUser().getUserId();
		uploadImage(headImgFile, "" + userId);

	}

	private void initImageDir() {
		// Reset first, as ImageUtils.saveBitmap does: the branches below append the app directory
		// to it, and a second run would nest that folder again.
		FileUtil.rootPath = "" + Environment.getExternalStorageDirectory();
		// Three cases: both the app folder and its img folder exist, only the app folder exists,
		// or neither does. The last two leave FileUtil.rootPath pointing at the app folder, and
		// later FileUtil callers see that shared static value.
		if (FileUtil.exists(appDirName)) {
			if (FileUtil.exists(appDirName + imgDirName)) {

				// Here rootPath is still the external storage root, so the full relative path is
				// passed.
				imageDir = FileUtil.ensureDirectory(appDirName + imgDirName);
			} else {
				FileUtil.rootPath += appDirName;
				imageDir = FileUtil.ensureDirectory(imgDirName);
			}

		} else {

			// When the app folder cannot be made, imageDir stays null and rootPath is left at the
			// storage root.
			if (FileUtil.ensureDirectory(appDirName) == null) {
				return;
			}
			FileUtil.rootPath += appDirName;
			imageDir = FileUtil.ensureDirectory(imgDirName);
		}

	}

	private void loadUserInfo() {

		String name = ((MyApplication) getApplication()).getUserSession().getCurrentUser().getUserName();

		nameText.setText(name);

		// The gender field set here is read again by the avatar fallback in uploadImage.
		gender = ((MyApplication) getApplication()).getUserSession().getCurrentUser().getGender();

		if ("m".equals(gender)) {
			genderCode = "m";
			sexButton
					.setImageResource(R.drawable.personal_icon_sexual_male);
		} else if ("f".equals(gender)) {
			genderCode = "f";
			sexButton
					.setImageResource(R.drawable.personal_icon_sexual_female);
		} else {
			// Any value other than "m" or "f", including null, is shown and saved as male.
			genderCode = "m";
			sexButton
					.setImageResource(R.drawable.personal_icon_sexual_male);
			
		}

		height = ((MyApplication) getApplication()).getUserSession().getCurrentUser().getHeight();

		// Empty or missing values leave the layout's default text in place.
		if (height != null && height.length() > 0) {
			heightText.setText(height);
		}
		weight = ((MyApplication) getApplication()).getUserSession().getCurrentUser().getWeight();

		if (weight != null && weight.length() > 0) {
			weightText.setText(weight);

			// BMI is only filled when both height and weight are stored; an unparseable value
			// falls back to 150 cm or 50 kg instead of blanking the row.
			if (height != null && height.length() > 0) {
				float h = 150;
				try {
					h = Float.parseFloat(height);
				} catch (Exception e) {

					e.printStackTrace();
				}

				float w = 50;
				try {
					w = Float.parseFloat(weight);
				} catch (Exception e) {

					e.printStackTrace();
				}
				// Only the displayed text is converted: height is rounded half-up to whole inches
				// and weight is truncated to whole pounds, while h and w stay metric for the BMI
				// below.
				if (getMyApp().isImperialUnit()) {
					double w1 = UnitFormat.kgToPound(w);
					double h1 = UnitFormat.cmToInch(h);
					heightText.setText(new BigDecimal(h1).setScale(0, RoundingMode.HALF_UP)
							.intValue() + "");
					weightText.setText((int)w1 + "");

				}
				try {
					DecimalFormat format = new DecimalFormat("###.#");

					// BMI is kg divided by metres squared, with cm squared divided by 10000 giving
					// m squared; for 170 cm and 65 kg that is 65 / 2.89 = 22.49, formatted by
					// "###.#" as 22.5.
					bmiText.setText(format.format(w / ((h * h) / 10000.0)));
				} catch (Exception e) {

					e.printStackTrace();

					bmiText.setText(null);
				}

			}
		}

		String interest = ((MyApplication) getApplication()).getUserSession().getCurrentUser().getFavorite();

		if (interest != null && interest.length() > 0) {
			interestText.setText(interest);
		}

		birthday = ((MyApplication) getApplication()).getUserSession().getCurrentUser().getBir();

		// The birthday is stored as year-month-day with a 1-based month and is displayed
		// unchanged; the split parts are parsed but only the raw string reaches ageText.
		if (birthday != null && birthday.contains("-")) {

			String[] dateStrings = birthday.split("-");

			int year = Integer.parseInt(dateStrings[0]);
			int monthOfYear = Integer.parseInt(dateStrings[1]);
			int dayOfMonth = Integer.parseInt(dateStrings[2]);

			Date date = new Date();
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, monthOfYear, dayOfMonth);

			ageText.setText(birthday);
		}

	}



	private void showPhotoPicker(){
		// When checkPermission returns true, the picker is not shown on this tap. Nothing reopens
		// it after onRequestPermissionsResult, so the user must tap again.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			// checkPermission returning true means the permissions are still being requested, so
			// this tap stops here.
			if (getPermissionHelper().checkPermission("android.permission.CAMERA",
					"android.permission.WRITE_EXTERNAL_STORAGE")) {
				return;
			}
		}
		// A new file name is made on every tap, even if the user then cancels the dialog.
		headImgFileName = ImageUtils.createImageFileName();

		// headImgFile is only rebuilt from the new name when imageDir exists; otherwise
		// initImageDir is tried again, and headImgFile keeps whatever value it already had.
		if (imageDir != null) {
			headImgFile = new File(imageDir, headImgFileName);
		} else {
			initImageDir();
		}

		CommonDialog.CommonDialogBuilder b = new CommonDialog.CommonDialogBuilder(ModifyUserInfoActivity.this);
		b.setTitle(R.string.HeadSet);
		b.setMessage(R.string.PleaseSelectYourPicture);
		b.setCancelable(true);
		b.setCanceledOnTouchOutside(true);
		// The positive button opens the camera and the negative button opens the gallery.
		b.setPositiveButton(R.string.Photograph, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// With EXTRA_OUTPUT the camera writes the full image to imageUri and its result
				// intent need not carry data, which is why REQUEST_PHOTO reads imageUri instead of
				// the returned intent.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				if(headImgFile!=null){
					imageUri= toUri(ModifyUserInfoActivity.this,headImgFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
					startActivityForResult(intent, REQUEST_PHOTO);
				}else {
					ToastUtil.showToast(ModifyUserInfoActivity.this, R.string.MemoryCardError);
				}
			}
		});
		b.setNegativeButton(R.string.PhotoGallery, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK,null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
				startActivityForResult(intent, REQUEST_GALLERY);
			}
		});
		b.create().show();
	}

	private Uri toUri(Context context, File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			ContentValues contentValues = new ContentValues(1);
			contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
			// The insert can return null, which then reaches the camera intent as EXTRA_OUTPUT.
			Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
			return uri;
		}else {
			return Uri.fromFile(file);
		}
	}

	/**
	 * Resolves a URI to a file path: a null or file scheme gives the URI's own path, a content URI
	 * is looked up in its MediaStore DATA column, and any other scheme, an empty cursor or a
	 * missing column gives null.
	 */
	private String getImagePath(Uri uri){
		if(uri==null){
			return null;
		}
		String imagePath=null;
		String scheme=uri.getScheme();
		if(scheme==null||ContentResolver.SCHEME_FILE.equals(scheme)){
			imagePath=uri.getPath();
		}else if(ContentResolver.SCHEME_CONTENT.equals(scheme)){
			ContentResolver cr=getContentResolver();
			Cursor cursor=cr.query(uri,new String[]{MediaStore.Images.Media.DATA},null,null,null);
			if(cursor != null){
				if(cursor.moveToFirst()){
					int columnIndex=cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if(columnIndex>-1){
						imagePath=cursor.getString(columnIndex);
					}
				}
				// The cursor is closed whether or not a row was found.
				cursor.close();
			}
		}
		return imagePath;
	}

	/**
	 * inSampleSize is passed to ImageUtils.createCropIntent; callers give 150dp converted to
	 * pixels. A failure to build or start the crop is only printed, so the avatar simply stays
	 * unchanged.
	 */
	private void cropImage(Uri imageUri, int inSampleSize){
		try {
			Intent intent = ImageUtils.createCropIntent(imageUri, inSampleSize);
			startActivityForResult(intent, REQUEST_CROP);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a new sheet in the shared dialog field on every call, replacing any earlier one.
	 * Callers must call this before dialog.setButton1Click and setOnKeyListener, since those act
	 * on the dialog made here.
	 */
	private void showDialogView(View view, Context context, int resId){

        dialog = ActionSheetDialog.create(context, true);
        SheetAnimation animation=SheetAnimation.SlideBottom;

        
        dialog.setTitle(getResources().getString(resId) );
        dialog.setTitleColor("#FFFFFF");
        dialog.setDividerColor("#11000000");
        dialog.setMessageColor("#FFFFFFFF");
        dialog.setDialogColor("#a8a8a8");

		dialog.setCancelableOnTouchOutside(true);
		dialog.setDuration(400);
		dialog.setEffect(animation);

		dialog.setButton1Text(getString(R.string.Ok));
		dialog.setCustomView(view, context);

		dialog.show();
    }

	/**
	 * Created as a field during activity construction on the main thread, so the no-argument
	 * Handler runs handleMessage on the UI thread; the upload thread uses it to report exceptions.
	 */
	private Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 2 is the only code handled; it carries the caught exception in obj, and a null
			// obj falls back to a generic failure tip.
			if (msg.what == 2) {
				Exception ex=(Exception) msg.obj;
				if(ex!=null){
					NetworkErrorHandler.showNetworkError(ModifyUserInfoActivity.this, ex);
				}else{
					TipHelper.showTip(ModifyUserInfoActivity.this, getText(R.string.UploadFailed));
				}

			}

		}

	};

	/**
	 * Returns "OK" at once whatever happens; the real result comes later on the worker thread,
	 * which shows a toast or error and then dismisses the loading indicator started by
	 * uploadPhoto.
	 */
	public String uploadImage(final File file,final String userId) {
		try {
			final Map<String, String> params = new HashMap<String, String>();
			params.put("userId", userId);
			System.out.println("imgFileFileName="+file.getName()+",文件是否存在:"+file.exists());
			final Map<String, File> files = new HashMap<String, File>();
			files.put("imgFile", file);
			// The file goes in the multipart part "imgFile", and its name is also sent as the
			// plain field imgFileFileName.
			params.put("imgFileFileName", file.getName());


			new Thread(new Runnable() {

				@Override
				public void run() {
					// Prepares a Looper for this worker thread so it can create the toasts shown
					// below without a RuntimeException.
					Looper.prepare();
					try {

						String requestUrl = ApiClient.serverUrl("https://api.example/Sport/clientImg_uploadHeadImg.do",
								"clientImg_uploadHeadImg.do");
						String result = HttpUtil.postFile(
								requestUrl, params, files);


						Gson gson = new Gson();

						// A response Gson cannot parse leaves userHeadImg null and is reported
						// with the generic upload-failed toast.
						UserHeadImg userHeadImg=null;
						try{
							userHeadImg = gson.fromJson(result, UserHeadImg.class);
						}catch(Exception e){
							e.printStackTrace();
						}

						if (userHeadImg != null) {

							// reCode "0" is success, "1" and "2" show the same failure toast, and
							// any other value shows nothing. A null reCode throws here and is
							// reported through uploadHandler.
							if (userHeadImg.getReCode().equals("0")) {
								// reUrl:上传成功-服务端文件
								String reUrl = userHeadImg.getHeadImg();

								((MyApplication) getApplication()).getUserSession().getCurrentUser()
										.setHeadImg(reUrl);

								// The session user now carries the new avatar URL, and it is
								// written to the local database too so it survives a restart; the
								// DAO is released right after.
								UserDao dao = new UserDao(getApplicationContext());

								dao.updateUser(((MyApplication) getApplication()).getUserSession()
										.getCurrentUser());

								dao.release();

								headImgUrl = reUrl;
								
								if (headImgUrl != null
										&& headImgUrl.length() > 0) {
								// UIL sets the image only when called on the UI thread.
								runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ImageLoader.getInstance().displayImage(
											headImgUrl, headImage,
											new ImageLoadingListener() {

												@Override
												public void onLoadingStarted(
														String imageUri, View view) {

												}

												@Override
												public void onLoadingFailed(
														String imageUri, View view,
														FailReason failReason) {

													
												// On a failed load the placeholder follows the
												// stored gender; with any other gender the image
												// view is left as it was.
												if ("f".equals(gender)) {
													headImage
															.setImageResource(R.drawable.head_female1);
												} else if ("m".equals(gender)) {
													headImage
															.setImageResource(R.drawable.head_male1);
												} else {
													return;
												}

													

												}

												@Override
												public void onLoadingComplete(
														String imageUri, View view,
														Bitmap loadedImage) {

												}

												@Override
												public void onLoadingCancelled(
														String imageUri, View view) {

												}

											});
								}
								});
								}
								// The success toast is shown even when the server returns an empty
								// URL and no image is loaded.
								ToastUtil.showToast(ModifyUserInfoActivity.this, R.string.UploadedSuccessfully);
								
							} else if (userHeadImg.getReCode().equals("1")) {

								ToastUtil.showToast(ModifyUserInfoActivity.this, R.string.UploadFailed);

							} else if (userHeadImg.getReCode().equals("2")) {
								ToastUtil.showToast(ModifyUserInfoActivity.this, R.string.UploadFailed);

							}

						} else {
							ToastUtil.showToast(ModifyUserInfoActivity.this, R.string.UploadFailed);

						}


					} catch (Exception e) {
						e.printStackTrace();
						Message message = new Message();
						message.what = 2;
						message.obj=e;
						// Any failure in the request, parsing or database update goes to the UI
						// thread through uploadHandler.
						uploadHandler.sendMessage(message);
					}

					// Runs after both success and failure, since the catch above does not return.
					delayedDismissLoading();
				}
			}).start();
		} catch (Exception e) {
			System.out.println("upload error");
			e.printStackTrace();
			delayedDismissLoading();
		}
		System.out.println("upload end");
		return "OK";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

			String result;

			switch (requestCode) {
				case REQUEST_PHOTO: {
					if (resultCode==Activity.RESULT_OK) {
						if (DebugLog.isEnabled()) {
							DebugLog.log(tag2, getString(R.string.PhotographedResults));
						}
						// The camera result carries no URI of its own, so imageUri saved before
						// launch is cropped.
						cropImage(imageUri, DensityUtils.dp2px(this,150f));
					}
				}
				break;

			case REQUEST_GALLERY: {
				if (resultCode==Activity.RESULT_OK && data!=null) {
					// The gallery result's URI replaces imageUri so that REQUEST_CROP later
					// resolves this picked image.
					imageUri=data.getData();
					cropImage(imageUri, DensityUtils.dp2px(this,150f));
				}
			}
			break;

			case REQUEST_CROP: {
				if (resultCode==Activity.RESULT_OK && data!=null) {
					// The avatar is loaded from the path resolved from imageUri, which is still
					// the camera or gallery source, together with headImgFileName.
					ImageUtils.loadAvatar(headImage,getImagePath(imageUri), headImgFileName, this);
				}
			}
			break;

			// Codes 4 to 8 each read a "result" extra: a string for name, gender and interest, and
			// an int for height and weight.
			case 4:

					if (data!=null) {
					result = data.getExtras().getString("result");

					nameText.setText(result);
				}

				break;

			// Only "male" or "female" change the gender; any other string leaves it as it was.
			case 5:
				if (data!=null) {
					result = data.getExtras().getString("result");

					if (result.equals("male")) {
						genderCode = "m";
						sexButton
								.setImageResource(R.drawable.icon_male);
					} else if (result.equals("female")) {
						genderCode = "f";
						sexButton
								.setImageResource(R.drawable.icon_female);
					} else {
						break;
					}

				}

				break;

			case 6:

					if (data!=null) {
					int pickedHeight = data.getExtras().getInt("result");

					// The int is passed to the setText overload that takes a string resource id,
					// not the text form of the number.
					heightText.setText(pickedHeight);

				}

				break;

			case 7:

					if (data!=null) {
					int pickedWeight = data.getExtras().getInt("result");

					weightText.setText(pickedWeight);
				}

				break;

			case 8:

					if (data!=null) {
					result = data.getExtras().getString("result");

					interestText.setText(result);

				}
				break;

			default:
				break;
		}

		// The superclass receives every result after this class has handled its codes.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {

		super.onStart();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Dismisses any dialog still open so it is not left attached to the finished activity; the
		// name dialog sets the field to null on confirm, so it is skipped here.
		if (dialog != null) {
			dialog.dismiss();
		}

		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * One listener serves every row and the title bar's save button, choosing its action by the
	 * clicked view's id.
	 */
	public class OnViewClickListener implements OnClickListener {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.nameValue) {

				LayoutInflater layoutInflater = LayoutInflater.from(ModifyUserInfoActivity.this);
				View dialogView= layoutInflater.inflate(R.layout.user_name_dialog, null);
				final EditText editText=(EditText) dialogView.findViewById(R.id.name);
				editText.setText(nameText.getText());
				// Selecting all existing text lets typing replace the old name at once.
				editText.selectAll();
				KeyboardUtils.showKeyboard(ModifyUserInfoActivity.this,editText);
                
                
                
		        showDialogView(dialogView, ModifyUserInfoActivity.this, R.string.motifyName);

                dialog.setButton1Click(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String name=editText.getText().toString();
						// An empty name keeps the dialog open and shows a prompt instead.
						if(name.length()>0){
							nameText.setText(name);
							dialog.dismiss();
							dialog=null;
							nameText.clearFocus();
							KeyboardUtils.hideKeyboard(ModifyUserInfoActivity.this);
						}else{
							ToastUtil.showToast(ModifyUserInfoActivity.this, R.string.inputName);
						}
						

					}
				});
			} else if (v.getId() == R.id.userSex) {
				LayoutInflater inflater = LayoutInflater.from(ModifyUserInfoActivity.this);
                View dialogView=inflater.inflate(R.layout.user_sex_dialog, null);
                
                final RadioGroup group=(RadioGroup) dialogView.findViewById(R.id.radioGroup);
                final RadioButton male=(RadioButton) dialogView.findViewById(R.id.radioMale);
                final RadioButton female=(RadioButton) dialogView.findViewById(R.id.radioFemale);
                View maleView = dialogView.findViewById(R.id.genderBox);
                View femaleView = dialogView.findViewById(R.id.genderBox2);

                // The current genderCode preselects a radio button; "n" leaves both unchecked.
                if ("f".equals(genderCode)) {
                	female.setChecked(true);
				} else if ("m".equals(genderCode)) {
					male.setChecked(true);
				}

				// The surrounding boxes are clickable too, so a tap anywhere in a row checks its
				// button.
				maleView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						male.setChecked(true);
					}
				});
				femaleView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						female.setChecked(true);
					}
				});

                showDialogView(dialogView, ModifyUserInfoActivity.this, R.string.Sexselection);

                dialog.setButton1Click(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int id=group.getCheckedRadioButtonId();
						if(id==male.getId()){
							genderCode="m";
							sexButton.setImageResource(R.drawable.personal_icon_sexual_male);
						}else if(id==female.getId()){
							genderCode="f";
							sexButton.setImageResource(R.drawable.personal_icon_sexual_female);
						}else{
							// With neither button checked the gender becomes "n" and the female
							// icon is shown.
							genderCode="n";
							sexButton.setImageResource(R.drawable.personal_icon_sexual_female);
						}

						dialog.dismiss();
					}
				});
                
				
			} else if (v.getId() == R.id.userHeight) {

				LayoutInflater layoutInflater = LayoutInflater.from(ModifyUserInfoActivity.this);
				View dialogView= layoutInflater.inflate(R.layout.user_height_dialog, null);

				final int from;
				int to;
				// Imperial bounds convert the 100 to 220 cm range to inches, rounding both ends
				// up.
				if (getMyApp().isImperialUnit()) {
					double from1 = UnitFormat.cmToInch(100);
					from = new BigDecimal(from1).setScale(0, RoundingMode.UP)
							.intValue();
					double to1 = UnitFormat.cmToInch(220);
					to = new BigDecimal(to1)
							.setScale(0, RoundingMode.UP)
							.intValue();
				} else {
					from = 100;
					to = 220;
				}
				final WheelView wheel = (WheelView) dialogView.findViewById(R.id.heightValue);
				GradientDrawable shadow = new GradientDrawable(
						Orientation.TOP_BOTTOM, new int[] { 0, 0 });
				wheel.setTopShadow(shadow);
				wheel.setBottomShadow(shadow);

				final TextWheelAdapter adapter = new TextWheelAdapter(
						ModifyUserInfoActivity.this, from,  to);
				// The adapter is cyclic only in imperial mode, while the wheel itself is always
				// set cyclic.
				adapter.setCyclic(getMyApp().isImperialUnit());
				wheel.setViewAdapter(adapter);
				
				adapter.setItemTextColor(ModifyUserInfoActivity.this.getResources().getColor(R.color.dialogText));
				wheel.setCyclic(true);
				wheel.setCenterDrawable(null);
				wheel.setVisibleItems(5);

				// A first position from 170 is set here, but the stored height overrides it a few
				// lines below.
				wheel.setCurrentItem(170 - from);
				
				wheel.setCenterDrawable(ModifyUserInfoActivity.this.getResources().getDrawable(R.color.dialogCenter));
				wheel.setBackgroundColor(ModifyUserInfoActivity.this.getResources().getColor(R.color.dialogBg));
				
				showDialogView(dialogView, ModifyUserInfoActivity.this,
						R.string.Heightselection);

				String storedHeightStr = height;

				// With no stored height the parse fails and 150 cm is used, so the wheel opens at
				// item 50 in metric mode.
				double storedHeight = 150;

				try {
					storedHeight = Double.parseDouble(storedHeightStr);
				} catch (Exception e) {

					e.printStackTrace();
				}
				int offset = 0;
				if (getMyApp().isImperialUnit()) {
					double height1 = UnitFormat.cmToInch(storedHeight);
					double height2 = from;
					double height3 = new BigDecimal(height1 - height2).setScale(
							0, RoundingMode.HALF_UP).intValue();
					offset = (int) height3;
				} else {
					// In metric the item index is the distance from the lower bound: 170 cm with
					// from = 100 selects item 70.
					offset = (int) (storedHeight - from);
				}

				wheel.setCurrentItem(offset);

				dialog.setButton1Click(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The chosen value is the item index added to the adapter's minimum value,
						// in the unit shown on the wheel.
						double h = wheel.getCurrentItem()
								+ adapter.getMinValue() ;
						height = String.valueOf(h);

						// In imperial mode the inches are divided back to centimetres and rounded
						// to a whole number for the height field, while the text keeps whole
						// inches.
						if (getMyApp().isImperialUnit()) {
							height = String.valueOf(new BigDecimal(
									h / UnitFormat.CM_TO_INCH).setScale(0,
									RoundingMode.HALF_UP).doubleValue());

							heightText.setText((int) h + "");

						} else {
							heightText.setText(h + "");
						}
						// BMI is only recomputed when a weight is displayed; a stored weight that
						// fails to parse gives 0 and so a BMI of 0.
						if (weightText != null
								&& weightText.getText().length() > 0) {
							double weight = 0;
							try {
								weight = Double.parseDouble(ModifyUserInfoActivity.this.weight);
							} catch (Exception e) {

								e.printStackTrace();

							}
							try {

								// BMI needs centimetres, so the imperial value is converted back
								// here instead of using the inches on the wheel.
								double h1=h;

								if(getMyApp().isImperialUnit()){
									h1 = h / UnitFormat.CM_TO_INCH;
								}
								DecimalFormat format = new DecimalFormat(
										"###.#");

								bmiText.setText(format.format(weight
										/ (h1 * h1 / 10000)));

							} catch (Exception e) {

								e.printStackTrace();

								bmiText.setText(null);
							}
						}
						dialog.dismiss();

					}
				});

			} else if (v.getId() == R.id.userWeight) {

				LayoutInflater layoutInflater = LayoutInflater.from(ModifyUserInfoActivity.this);
				View dialogView= layoutInflater.inflate(R.layout.user_weight_dialog, null);

			    final WheelView weightWheel = (WheelView) dialogView.findViewById(R.id.weightValue);
				GradientDrawable shadow = new GradientDrawable(
						Orientation.TOP_BOTTOM, new int[] { 0, 0 });
				weightWheel.setTopShadow(shadow);
				weightWheel.setBgTransparnet(true);
				weightWheel.setBottomShadow(shadow);

				// from and to are ten times the weight, 200 to 2000 meaning 20 to 200 kg; imperial
				// converts these scaled bounds to pounds, rounding up.
				final int from;
				int to;
				if (getMyApp().isImperialUnit()) {
					double from1 = UnitFormat.kgToPound(200);
					from = new BigDecimal(from1).setScale(0, RoundingMode.UP)
							.intValue();
					double to1 = UnitFormat.kgToPound(2000);
					to = new BigDecimal(to1).setScale(0, RoundingMode.UP)
							.intValue();
				} else {
					from = 200;
					to = 2000;
				}

				// The step passed to the adapter, in tenths, is 5 for metric and 10 for imperial.
				int scale=5;
				if(getMyApp().isImperialUnit()){
					scale=10;
				}
				final DecimalWheelAdapter weightAdapter = new DecimalWheelAdapter(
						ModifyUserInfoActivity.this, from, to, scale);
				weightAdapter.setIntegerOnly(getMyApp().isImperialUnit());
				weightWheel.setViewAdapter(weightAdapter);
				weightWheel.setCyclic(true);
				weightWheel.setCenterDrawable(ModifyUserInfoActivity.
						this.getResources().getDrawable(R.color.dialogCenter));

				weightAdapter.setItemTextColor(ModifyUserInfoActivity.this.getResources().getColor(R.color.dialogText));
				weightWheel.setBackgroundColor(ModifyUserInfoActivity.this.getResources().getColor(R.color.dialogBg));

				showDialogView(dialogView, ModifyUserInfoActivity.this,
						R.string.Weightselection);

				String storedWeightStr = weight;

				// With no stored weight the parse fails and 50 kg is used.
				double storedWeight = 50;
				try {
					storedWeight = Double.parseDouble(storedWeightStr);
				} catch (Exception e) {

					e.printStackTrace();
				}

				int offset = 0;
				if (getMyApp().isImperialUnit()) {
					double weight1 = UnitFormat.kgToPound(storedWeight);
					double weight2 = from;

					// In imperial mode the stored kilograms are converted to pounds and the scaled
					// lower bound is divided by ten before subtracting.
					offset = (int) (weight1 - (weight2 / 10));
				} else {
					// wheel items are 0.5 kg apart, starting at from / 10 kg
					offset = (int) ((storedWeight - (from / 10.0)) / 0.5);
				}

				weightWheel.setCurrentItem(offset);
				
				

				final OnClickListener weightListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The index is multiplied by the step and the minimum is added, both
						// divided by ten; with step 5 and minimum 200, item 60 gives 30 + 20 = 50.
						double w = weightWheel.getCurrentItem()
								* weightAdapter.getScale() / 10.0
								+ weightAdapter.getMinValue() / 10.0;
						if (getMyApp().isImperialUnit()) {
							// In imperial mode the weight field stores kilograms rounded to one
							// decimal, while the text shows whole pounds.
							weight = String.valueOf(new BigDecimal(w
									/ UnitFormat.KG_TO_POUND).setScale(1,
									RoundingMode.HALF_UP).doubleValue());

							weightText.setText((int) w + "");
						} else {
							weight = String.valueOf(w);
							weightText.setText(w + "");
						}
						// The BMI uses the metric height field; w is converted to kilograms first
						// when the wheel is in pounds.
						if (heightText != null
								&& heightText.getText().length() > 0) {
							float height = 150;
							try {
								height = Float.parseFloat(ModifyUserInfoActivity.this.height);
							} catch (Exception e) {

								e.printStackTrace();
							}

							try {
								if(getMyApp().isImperialUnit()){
									w = w / UnitFormat.KG_TO_POUND;
								}
								DecimalFormat format = new DecimalFormat("###.#");

								bmiText.setText(format.format(w / ((height * height) / 10000.0)));
							} catch (Exception e) {

								e.printStackTrace();

								bmiText.setText(null);
							}
						}
						dialog.dismiss();
					}

				};

				dialog.setButton1Click(weightListener);
				// The menu key confirms the choice just like the OK button, and returning true
				// consumes that key press.
				dialog.setOnKeyListener(new Dialog.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if (keyCode == KeyEvent.KEYCODE_MENU) {
								weightListener.onClick(null);
								return true;
							} else {
								return false;
							}
						}
						return false;
					}
				});
				weightWheel.requestFocus();

			} else if (v.getId() == R.id.userAge) {

				LayoutInflater inflater = getLayoutInflater();
				LinearLayout starttimeLayout = (LinearLayout) inflater
						.inflate(R.layout.user_starttime_dialog, null);

				final DatePicker datePicker = (DatePicker) starttimeLayout
						.findViewById(R.id.datepicker);
                showDialogView(starttimeLayout, ModifyUserInfoActivity.this, R.string.userAge);
                datePicker.requestFocus();
                // The stored month is 1-based, so one is taken off for DatePicker, whose months
                // start at 0.
                if(ageText !=null && birthday != null && birthday.contains("-") ){
                	
                	String[] birthdayStrings=birthday.split("-");
                	
                	
                	
         			datePicker.init(Integer
         					.parseInt(birthdayStrings[0]),
        					Integer.parseInt(birthdayStrings[1]) - 1,
        					Integer.parseInt(birthdayStrings[2]),
         					new OnDateChangedListener() {
         						@Override
                             public void onDateChanged(DatePicker datePicker,
         									int n, int n1, int n2) {
         							}
         					});
                }

                final OnClickListener listener=new OnClickListener() {

					@Override
					public void onClick(View v) {
						int year = datePicker.getYear();
						// DatePicker months start at 0, so one is added to match the stored
						// 1-based form.
						int monthOfYear = datePicker.getMonth() + 1;
						int dayOfMonth = datePicker.getDayOfMonth();

							long age = 0;
							Date date = new Date();
							Calendar calendar = Calendar.getInstance();
							calendar.set(year, monthOfYear, dayOfMonth);

							Date dateBir = calendar.getTime();
							long ageMillis = date.getTime() - dateBir.getTime();
							int days = (int) (ageMillis / (1000 * 60 * 60 * 24));
							age = days / 365;
							
							// Stored without zero padding, so March 7, 1990 becomes "1990-3-7";
							// loadUserInfo and this dialog both split on "-" to read it back.
							birthday=year+"-"+monthOfYear+"-"+dayOfMonth;

							ageText.setText(birthday);
							dialog.dismiss();
						
					}
				};
                dialog.setButton1Click(listener);
                // The menu key also confirms here, but returning false lets the key event carry on
                // to other handlers.
                dialog.setOnKeyListener(new Dialog.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(event.getAction()==KeyEvent.ACTION_DOWN){
							if(keyCode==KeyEvent.KEYCODE_MENU){
								listener.onClick(null);
							}
						}
						return false;
					}
				});
            	

			} else if (v.getId() == R.id.userInterest) {

				LayoutInflater layoutInflater = LayoutInflater.from(ModifyUserInfoActivity.this);
				View dialogView= layoutInflater.inflate(R.layout.user_internet_dialog, null);
				final EditText editText=(EditText) dialogView.findViewById(R.id.internet);
				
				String interest = interestText.getText().toString();

				if (interest != null && interest.length() > 0) {
					editText.setText(interest);
				}

		        showDialogView(dialogView, ModifyUserInfoActivity.this, R.string.Interestselection);
				editText.requestFocus();
				final OnClickListener listener=new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// An empty entry keeps the previous interest and still closes the dialog.
						if(editText!=null&&editText.getText().toString().length()>0){
							interestText.setText(editText.getText().toString());
						}

						dialog.dismiss();
					}
				};

				dialog.setButton1Click(listener);
				dialog.setOnKeyListener(new Dialog.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(event.getAction()==KeyEvent.ACTION_DOWN){
							if(keyCode==KeyEvent.KEYCODE_MENU){
								listener.onClick(null);
							}
						}
						return false;
					}
				});

			} else if (v.getId() == R.id.userBmi) {

				LayoutInflater layoutInflater = LayoutInflater.from(ModifyUserInfoActivity.this);
				// An information sheet only; its button just closes it and nothing is edited.
				View dialogView= layoutInflater.inflate(R.layout.user_bmi, null);

		        showDialogView(dialogView, ModifyUserInfoActivity.this, R.string.userBmi);

                dialog.setButton1Click(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

			} else if (v.getId() == R.id.logout) {

				CommonDialog.CommonDialogBuilder b = new CommonDialog.CommonDialogBuilder(ModifyUserInfoActivity.this);
    			b.setTitle(R.string.Prompt);
    			b.setMessage(R.string.WhetherTheLogout);
    			b.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The activity only closes when the session reports a successful logout;
						// otherwise it stays open with a failure toast.
						if(getMyApp().getUserSession().logout(ModifyUserInfoActivity.this))
							finish();
						else
							showToastById(R.string.logout_failed);
					}
				});
    			b.setNegativeButton(R.string.Cancel, null);
    			alertDialog = b.create();
    			alertDialog.show();
				
			} else if (v.getId() == R.id.userNotifyPwd) {

				Intent i = new Intent();
				i.setClass(ModifyUserInfoActivity.this, MotifyPwdActivity.class);

				// token and userId are the values read from the session in initViews.
				i.putExtra("token", token);
				i.putExtra("userId", userId);

				startActivity(i);

			}else if(v.getId()==R.id.headPortrait){
				showPhotoPicker();
			}
			else if (v.getId()==R.id.right_text) {
				saveUserInfo();
			}
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {

		ActivityHelper.setup(this);
		super.onCreate(savedInstanceState);

	}

	public void saveUserInfo() {

		// Ignores taps that come too quickly after the previous one, so a double tap on save sends
		// one request.
		if (ClickThrottle.isRapidClick())
			return;
		showLoadingById(R.string.saveInfo);
		
		String name = nameText.getText().toString();

		String interest = interestText.getText().toString();

		String heightValue = height;
		String weightValue = weight;
		
		if(nameText == null && nameText.length()==0){
			
			return;
			
		}
		

		((MyApplication) getApplication()).getUserSession().getCurrentUser().setUserName(name);
		((MyApplication) getApplication()).getUserSession().getCurrentUser().setHeight(heightValue);
		((MyApplication) getApplication()).getUserSession().getCurrentUser().setWeight(weightValue);

		((MyApplication) getApplication()).getUserSession().getCurrentUser().setGender(genderCode);
		((MyApplication) getApplication()).getUserSession().getCurrentUser().setBir(birthday);

		ApiClient.getInstance().modifyInfo(name, genderCode, "" + userId,
				token, interest, heightValue, weightValue, birthday,
				new UserInfoCallback());

	}

	public class UserInfoCallback extends
			HttpTransport.ResponseCallback<UserJson> {

		@Override
		public void onStart() {

		}

		@Override
		public void onParsed(UserJson resp) {

		}

		@Override
		public void onSuccess(UserJson resp) {
				// A null response skips all handling apart from dismissing the loading indicator
				// at the end.
				if (resp != null) {


					// reCode 0 is success, 1 a general failure and 2 a duplicate nickname; a
					// non-numeric code throws from parseInt.
					int reCode=Integer.parseInt(resp.getReCode());

					if(reCode == 0){
						Toast.makeText(ModifyUserInfoActivity.this, R.string.ModifiedSuccessfully ,
							Toast.LENGTH_SHORT).show();

						//继承token
						String token=getMyApp().getUserSession().getCurrentUser().getToken();
						// The session's token is copied onto the returned user before it replaces
						// the current session user, so later calls keep the same token.
						resp.getUserInfo().setToken(token);

						((MyApplication)getApplication()).getUserSession().setCurrentUser(resp.getUserInfo());

				        UserDao dao = new UserDao(ModifyUserInfoActivity.this);

				        // The server's version of the user is also written to the local database
				        // so it lasts across restarts.
				        dao.saveOrUpdate(resp.getUserInfo());

					}else if(reCode == 1){

						delayedDismissLoading();
						Toast.makeText(ModifyUserInfoActivity.this, R.string.ModifyFailure ,
								Toast.LENGTH_SHORT).show();

					}else if(reCode == 2){

						delayedDismissLoading();
						Toast.makeText(ModifyUserInfoActivity.this, R.string.NickAlreadyExists ,
								Toast.LENGTH_SHORT).show();

					}

				}
				delayedDismissLoading();
		}

		@Override
		public void onError(Throwable error) {
			NetworkErrorHandler.showNetworkError(ModifyUserInfoActivity.this, error);
			delayedDismissLoading();
		}

		@Override
		public void stop() {
			// Dismisses the loading indicator when the request is stopped, then lets the
			// superclass finish stopping.
			delayedDismissLoading();
			super.stop();
		}
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void initViews() {
		super.initViews();
		View titleView=getTitleBar().getCustomView();
		View leftBox = titleView.findViewById(R.id.left_box);
		leftBox.setVisibility(View.VISIBLE);
		TextView leftText=(TextView) leftBox.findViewById(R.id.left_text);
		leftText.setVisibility(View.VISIBLE);
		leftText.setText(getResources().getString(R.string.Return));
		// The save button uses the same click listener as the rows; its id, right_text, leads to
		// saveUserInfo.
		TextView textRight = (TextView) titleView.findViewById(R.id.right_text);
		textRight.setVisibility(View.VISIBLE);
		textRight.setText(R.string.save_text); 
		textRight.setOnClickListener(new OnViewClickListener());
		getTitleBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getTitleBar().setDisplayShowTitleEnabled(false);
		getTitleBar().setDisplayShowHomeEnabled(false);
		getTitleBar().setDisplayHomeAsUpEnabled(false);
		getTitleBar().setDisplayUseLogoEnabled(false);
		getTitleBar().setDisplayShowCustomEnabled(true);

		// Called before any avatar can be picked, so imageDir is ready when the picker first
		// opens.
		initImageDir();

		TextView weightUnitText = (TextView) findViewById(R.id.weightUnit);

		// The unit labels come from the app, matching the metric or imperial values loadUserInfo
		// displays.
		weightUnitText.setText(getMyApp().getWeightUnit());

		TextView heightUnitText = (TextView) findViewById(R.id.heightUnit);

		heightUnitText.setText(getMyApp().getHeightUnit());

		headImage = (RoundImageView) findViewById(R.id.headPortrait);
		logoutView = findViewById(R.id.logout);
		pwdLayout = findViewById(R.id.userNotifyPwd);

		nameText = (TextView) findViewById(R.id.nameValue);
		heightText = (TextView) findViewById(R.id.heightValue);
		bmiText = (TextView) findViewById(R.id.bmiValue);
		weightText = (TextView) findViewById(R.id.weightValue);
		interestText = (TextView) findViewById(R.id.interestValue);
		sexButton = (ImageButton) findViewById(R.id.userSex);
		heightLayout = findViewById(R.id.userHeight);
		weightLayout = findViewById(R.id.userWeight);
	    interestLayout = findViewById(R.id.userInterest);
		bmiLayout = findViewById(R.id.userBmi);
		ageLayout = findViewById(R.id.userAge);
		ageText = (TextView) findViewById(R.id.ageValue);
		
		OnViewClickListener listener = new OnViewClickListener();

		nameText.setOnClickListener(listener);
		sexButton.setOnClickListener(listener);
		heightLayout.setOnClickListener(listener);
		weightLayout.setOnClickListener(listener);
		interestLayout.setOnClickListener(listener);
		headImage.setOnClickListener(listener);
		pwdLayout.setOnClickListener(listener);
		bmiLayout.setOnClickListener(listener);
		ageLayout.setOnClickListener(listener);
		logoutView.setOnClickListener(listener);

		// userId and token are read once here and used for saving and the password screen.
		userId = ((MyApplication)getApplication()).
	              getUserSession().getCurrentUser().getUserId();
		token = ((MyApplication)getApplication()).
	              getUserSession().getCurrentUser().getToken();
		headImgUrl = ((MyApplication)getApplication()).
	              getUserSession().getCurrentUser().getHeadImg();
		gender = ((MyApplication)getApplication()).
	              getUserSession().getCurrentUser().getGender();
		
		// With a URL and a known gender the avatar loads with that gender's options. An unknown
		// gender skips loading the avatar, and an empty URL or null gender uses the male options.
		if (headImgUrl != null && headImgUrl.length() > 0 && gender != null) {
			if (gender.equals("f")) {
				ImageLoader.getInstance().displayImage(headImgUrl, headImage,
						femaleOptions);
			} else if (gender.equals("m")) {

				ImageLoader.getInstance().displayImage(headImgUrl, headImage,
						maleOptions);
			} else {
				loadUserInfo();
				return;
			}

		} else {
			ImageLoader.getInstance().displayImage(headImgUrl, headImage,
					maleOptions);

		}
		// Fills the text rows last, after the views above have been bound.
		loadUserInfo();
	}

	@Override
	public void initData() {
		super.initData();
		// initViews looks up its views in this layout, so the content view must be set before
		// initViews runs.
		setContentView(R.layout.user_motify_user_info_page);

	}

	/**
	 * Creates the helper on first use and keeps it, so later permission results reach the same
	 * instance.
	 */
	public PermissionHelper getPermissionHelper() {
		if (permissionHelper == null){
			permissionHelper = new PermissionHelper(this);
		}
		return permissionHelper;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionHelper permissionHelper = this.permissionHelper;
		// Results arrive at the helper only if it was created, meaning a permission check ran on
		// this screen.
		if (permissionHelper!=null) {
			permissionHelper.setDeniedMessage(this.getResources().getString(R.string.auth_error));
			permissionHelper.handleResult(requestCode, permissions, grantResults);
		}
	}
}
