/*
 * Lets a user answer one essay question with up to four answer-sheet images, taken with the camera
 * or picked from the gallery. The images are stored as numbered JPEGs in a per-attempt folder,
 * zipped, and the zip is handed to an upload screen. Network replies arrive through
 * requestCompleted, keyed by a tag string: user info refreshes the remaining-correction count that
 * gates submission, and essay info fills a popup material list. Every launch of a child screen
 * first clears deleteOnPause; any other pause wipes the folder and closes the screen.
 */
package com.mitevan.dailylearn.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.mitevan.dailylearn.DailyLearnApp;
import com.mitevan.lib_basic.activity.ScaleImageActivity;
import com.mitevan.dailylearn.R;
import com.mitevan.dailylearn.adapter.ShenlunInfoAdapter;
import com.mitevan.dailylearn.network.ApiRequests;
import com.mitevan.dailylearn.network.DailyLearnApi;
import com.mitevan.dailylearn.network.ResponseListener;
import com.mitevan.dailylearn.customUI.SideSelector;
import com.mitevan.dailylearn.util.EmailValidator;
import com.mitevan.dailylearn.model.FileMange;
import com.mitevan.dailylearn.model.FlurryManager;
import com.mitevan.dailylearn.model.ImageManage;
import com.mitevan.dailylearn.model.NightMode;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShenlunQuestionActivity extends ActionBarActivity implements
		ResponseListener {

	TextView questionText;
	TextView downloadPaperText;
	TextView restPigaiText;
	LinearLayout imageContainer;
	EditText emailEdit;
	Button submitButton;
	PopupWindow popupWindow;
	View anchorView;
	BitmapFactory.Options bitmapOptions;

	private String questionStr;
	private String repeat;
	String paperUrl;
	private String shenlunId;
	private String questionId;
	private String imageDir;
	private String title;
	/**
	 * Remaining corrections from the latest userInfo reply. Submission needs it above zero, and it
	 * stays 0 until the first reply arrives, so an early tap leads to the buy dialog.
	 */
	private int restPigaiCount = 0;

	private ArrayList<Bitmap> imageList;
	private DailyLearnApi shenlunRequest = null;
	private ImageView currentPicView, currentRemoveView;
	private String[] pickOptions = new String[] { "选择本地图片", "拍照" };
	/**
	 * Number of saved images, from 0 to 4. The next image is always written as (picCount+1).jpg,
	 * so the files stay named 1.jpg to n.jpg.
	 */
	int picCount = 0;
	/**
	 * Container position of the slot tapped last. onActivityResult reads it to find that slot's
	 * picture and remove views.
	 */
	int clickedIndex = 0;
	/**
	 * The camera writes its full image here through EXTRA_OUTPUT. Request 10 then copies it into
	 * the attempt folder.
	 */
	String tempImagePath = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
			.getAbsolutePath() + "temp.jpg";

	/**
	 * When true, onPause deletes every file in imageDir and finishes the activity. Each navigation
	 * to another screen clears it just before starting that screen.
	 */
	boolean deleteOnPause = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shenlun_question);
		NightMode.setTitleColor(this);
		deleteOnPause = true;

		// All of these extras are read from getExtras(), so the launching intent must carry a
		// bundle.
		title = this.getIntent().getExtras().getString("title");
		shenlunId = getIntent().getExtras().getString("shenlunId");
		questionId = getIntent().getExtras().getString("questionId");
		questionStr = getIntent().getExtras().getString("questionStr");
		repeat = getIntent().getExtras().getString("repeat");

		// The incoming repeat must parse as an int. For example, "2" becomes "3". This attempt
		// number goes into the folder path, the upload target name and the submitted params.
		repeat = String.valueOf((Integer.parseInt(repeat) + 1));

		imageList = new ArrayList<Bitmap>();

		// The folder is built only when both ids are present. For example, ids "a" and "b" with
		// repeat "3" give <files>/shenlun/a/b/3/. The trailing slash lets file names be appended
		// directly.
		if (shenlunId != null && questionId != null) {

			imageDir = getApplicationContext().getFilesDir().getAbsolutePath()
					+ "/shenlun/" + shenlunId + "/" + questionId + "/" + repeat
					+ "/";

			FileMange.mkDir(imageDir);
		}

		this.getSupportActionBar().setBackgroundDrawable(this.getResources().getDrawable(R.drawable.actionbar_bg));
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setTitle(title);
		NightMode.setTitleColor(this);

		questionText = (TextView) this.findViewById(R.id.tv_shenlun_question);
		downloadPaperText = (TextView) this.findViewById(R.id.tv_downpaper);
		restPigaiText = (TextView) this.findViewById(R.id.rest_pigai);
		imageContainer = (LinearLayout) this.findViewById(R.id.add_pic);
		emailEdit = (EditText) this.findViewById(R.id.shenlun_email);
		submitButton = (Button) this.findViewById(R.id.btn_submit_shenlun);

		questionText.setText(questionStr);
		// Prefills the email field from preferences, or leaves it empty when none is stored.
		emailEdit.setText(DailyLearnApp.storePrefs.getString("userEmail", ""));

		paperUrl = this.getIntent().getExtras().getString("paperUrl");

		downloadPaperText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		downloadPaperText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the flag keeps onPause from deleting the images and closing this screen
				// while the paper download screen is open.
				deleteOnPause = false;
				DailyLearnApp.putEventParam("SubmitShenlun", "AnswerSheet", "1");
				Intent intent = new Intent();
				intent.setClass(ShenlunQuestionActivity.this,
						PaperDownloadActivity.class);
				intent.putExtra("paperUrl", paperUrl);
				startActivity(intent);

			}
		});
		
		restPigaiText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		restPigaiText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteOnPause = false;
				Intent intent = new Intent();
				intent.setClass(ShenlunQuestionActivity.this, BuyPigaiActivity.class);
				startActivity(intent);
				
			}
		});
		

		// Starts with one empty slot. Further slots are added as images arrive.
		addImageSlot();

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Resets the flag so that pausing without choosing an action still wipes the
				// folder.
				deleteOnPause = true;
				boolean shouldsubmit = false;

				// 判断图片数量
				File imgdir = new File(imageDir);
				// Deleting any earlier zip first means the count below sees only image files, and
				// a stale zip can't end up inside the new one.
				new File(imageDir + "shenlun.zip").delete();
				if (imgdir.listFiles().length == 0) {
					DailyLearnApp.logFlurryEvent("SubmitShenlun", "Submit", "N");
					Toast.makeText(ShenlunQuestionActivity.this, "请至少添加一张答题卡", Toast.LENGTH_SHORT).show();

				} else {
					DailyLearnApp.logFlurryEvent("SubmitShenlun", "Submit", "A");
					if(emailEdit.getText().toString().equals("")||!EmailValidator.isValid(emailEdit.getText().toString())){
						
						DailyLearnApp.logFlurryEvent("SubmitShenlun", "Submit", "E");
						Toast.makeText(ShenlunQuestionActivity.this, "请输入正确的邮箱格式", Toast.LENGTH_SHORT).show();
					
					}else{
						
						// With no corrections left, only the buy prompt appears. shouldsubmit
						// stays false, so the confirm dialog is skipped.
						if(restPigaiCount>0){
							shouldsubmit = true;
						}else{
							DailyLearnApp.logFlurryEvent("SubmitShenlun", "Submit", "P");
							new AlertDialog.Builder(ShenlunQuestionActivity.this)
							.setTitle("提示")
							.setMessage("批改机会已用完，请购买后提交")
							.setPositiveButton("好哒", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									deleteOnPause = false;
									Intent intent = new Intent();
									intent.setClass(ShenlunQuestionActivity.this,BuyPigaiActivity.class);
									startActivity(intent);
									
								}
							}).create().show();
						}
						
						if(shouldsubmit){
							new AlertDialog.Builder(
									ShenlunQuestionActivity.this)
									.setTitle("提示")
									.setMessage("本次提交将扣除您1次批改数量")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
						
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Cleared before the upload screen starts so the
													// images and zip survive the pause.
													deleteOnPause = false;
													// Zips the contents of imageDir into shenlun.zip in
													// the same folder. The returned path is what the
													// upload screen receives.
													String filePath = ImageManage
															.saveImagesZip(imageDir, imageDir + "shenlun.zip");
						
													// Lowers the shown count at once. onResume reloads
													// the real value from the server when the user
													// returns.
													restPigaiCount -= 1;
													restPigaiText.setText("还剩"+ restPigaiCount+"次申论批改机会");
													DailyLearnApp.putEventParam("SubmitShenlun", "Submit", "F");
													Intent intent = new Intent();
													intent.setClass(ShenlunQuestionActivity.this, UploadActivity.class);
													intent.putExtra("filePath", filePath);
													intent.putExtra("repeat", repeat);
													intent.putExtra("targetName",
													ApiRequests.getShenlunPath(DailyLearnApp.storePrefs.getString("unique_user_id", ""),
																					shenlunId, questionId, repeat));
													
													// Request code 12 is matched in onActivityResult,
													// both for the close result 9 and for RESULT_OK.
													startActivityForResult(intent, 12);
												}
											})
									.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
						
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).create().show();
						}
					}
				}

			}
		});

		bitmapOptions = new BitmapFactory.Options();

		shenlunRequest = new DailyLearnApi(ShenlunQuestionActivity.this, this);
		// onResume issues the same request, so on first start the count is asked for twice.
		shenlunRequest.loadUserInfo(DailyLearnApp.storePrefs.getString("unique_user_id",""));
		
		DailyLearnApp.putEventParam("SubmitShenlun", "Entry", "List");
		DailyLearnApp.putEventParam("SubmitShenlun", "ShenlunID", shenlunId + "_" + questionId);
		DailyLearnApp.putEventParam("SubmitShenlun", "Material", "0");
		DailyLearnApp.putEventParam("SubmitShenlun", "AnswerSheet", "0");
	

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem itemName = menu.add("材料");
		// 2 is the framework value for showing the item in the action bar always.
		MenuItemCompat.setShowAsAction(itemName, 2);
		return super.onCreateOptionsMenu(menu);
	}

	@SuppressLint("InflateParams")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home dismisses and drops any open popup before closing the screen.
		if (item.getItemId() == android.R.id.home) {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
			}
			finish();
		} else if (item.getTitle().equals("材料")) {
			if (anchorView == null) {
				anchorView = this.findViewById(item.getItemId());
			}
			// Three cases follow. With no popup, one is created and the material is loaded. A
			// visible popup is hidden. A hidden popup is shown again with the content it already
			// has.
			if (popupWindow == null) {
				View content = LayoutInflater
						.from(ShenlunQuestionActivity.this).inflate(
								R.layout.popview_shenlun_info, null, false);
				// A visible progress bar marks material that hasn't loaded yet. requestCompleted
				// hides it, and requestEndedWithError checks it.
				content.findViewById(R.id.pb_load_cailiao).setVisibility(
						View.VISIBLE);
				popupWindow = new PopupWindow(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
				popupWindow.setContentView(content);
				popupWindow.setHeight(LayoutParams.MATCH_PARENT);
				popupWindow.setWidth(LayoutParams.MATCH_PARENT);
				popupWindow.setFocusable(false);
				popupWindow.setOutsideTouchable(false);
				popupWindow.showAsDropDown(anchorView);
				popupWindow.update();
				// The material reply comes back to this activity's requestCompleted under the tag
				// shenlunInfo.
				DailyLearnApi request = new DailyLearnApi(
						ShenlunQuestionActivity.this, this);
				request.loadShenlunInfo(shenlunId);
			} else if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				popupWindow.showAsDropDown(anchorView);
				popupWindow.update();
			}

			DailyLearnApp.putEventParam("SubmitShenlun", "Material", "1");
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		shenlunRequest.loadUserInfo(DailyLearnApp.storePrefs.getString("unique_user_id",""));
		MobclickAgent.onPageStart("ShenlunQuestionActivity");
		MobclickAgent.onResume(ShenlunQuestionActivity.this);
		

	}

	@Override
	public void requestCompleted(JSONObject response, String url) {
		try {
			if(url.equals("userInfo")){
				// The userInfo reply carries the remaining-correction count in rest_pigai.
				restPigaiCount = response.getInt("rest_pigai");
				restPigaiText.setText("还剩"+restPigaiCount+"次申论批改机会");
			}
			if (url.equals("shenlunInfo")) {
				JSONArray listStr = response.getJSONArray("information");
				List<String> list = new ArrayList<String>();
				// Replaces the shared static labels with one number per material entry. For
				// example, three entries give "1", "2", "3".
				SideSelector.indexLabels = new ArrayList<String>();
				for (int i = 0; i < listStr.length(); i++) {
					list.add(listStr.getString(i));
					SideSelector.indexLabels.add(String.valueOf(i + 1));
				}

				// The popup created in onOptionsItemSelected may be gone when the material
				// arrives.
				if (popupWindow == null) {
					return;
				}
				ListView lv = (ListView) popupWindow.getContentView()
						.findViewById(R.id.list_view);
				lv.setVisibility(View.VISIBLE);
				lv.setAdapter(new ShenlunInfoAdapter(ShenlunQuestionActivity.this,
						R.layout.shenlun_info_item, list));
				SideSelector side = (SideSelector) popupWindow.getContentView()
						.findViewById(R.id.side_selector);
				side.setVisibility(View.VISIBLE);
				side.setListView(lv);
				popupWindow.getContentView().findViewById(R.id.pb_load_cailiao)
						.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void requestCompleted(JSONArray response, String url) {

	}

	@Override
	public void requestEndedWithError(VolleyError error) {
		// A popup whose progress bar still shows never got its material. Dismissing it and setting
		// it to null makes the next menu tap build a fresh popup and retry. This check runs on any
		// request error, including a failed user-info load.
		if (popupWindow != null && popupWindow.getContentView().findViewById(R.id.pb_load_cailiao).getVisibility() == View.VISIBLE) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back only hides the popup and keeps the object, so reopening it shows the loaded list
		// without a new request.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removes every file in the attempt folder, images and zip alike, then leaves the screen.
		if (deleteOnPause) {
			File dir = new File(imageDir);
			File[] files = dir.listFiles();
			if (files != null && files.length != 0) {
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			}
			finish();
		}
		// Rearmed after every pause, so the next pause wipes the folder unless another navigation
		// clears the flag again.
		deleteOnPause = true;
		MobclickAgent.onPageEnd("ShenlunQuestionActivity"); 
	    MobclickAgent.onPause(ShenlunQuestionActivity.this);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Result code 9 from the upload screen closes this screen. It isn't RESULT_OK, so the
		// block below is skipped.
		if (requestCode == 12 && resultCode == 9) {
			finish();
		}

		if (resultCode == RESULT_OK) {
			if (requestCode == 12) {
				DailyLearnApp.putEventParam("SubmitShenlun", "Submit", "D");
				shenlunRequest = new DailyLearnApi(
						ShenlunQuestionActivity.this);
				Map<String, String> params = ApiRequests
						.buildEssayParams(DailyLearnApp.storePrefs.getString("unique_user_id",""),
										   shenlunId, questionId, repeat,
										   emailEdit.getText().toString());
				// Runs only after the upload screen reports success. It sends the user id, ids,
				// attempt number and the email as typed.
				shenlunRequest.submitDaily(params);

				// Keeps the pause caused by opening the result screen from deleting the submitted
				// images.
				deleteOnPause = false;
				new AlertDialog.Builder(ShenlunQuestionActivity.this)
						.setTitle("提交成功").setMessage("批改好了就发到你邮箱喽~")
						.setCancelable(false)
						.setPositiveButton("好哒", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								intent.setClass(ShenlunQuestionActivity.this,
										ShenlunCorrectActivity.class);
								intent.putExtra("shenlunId", shenlunId);
								intent.putExtra("question", questionStr);
								intent.putExtra("questionId", questionId);
								intent.putExtra("repeat", repeat);
								intent.putExtra("status", "false");
								intent.putExtra("pigaiImage", "false");
								intent.putExtra("title", title);
								// The date extra is the local time at which the user confirmed,
								// formatted for display.
								SimpleDateFormat simpleDate = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								intent.putExtra("date", simpleDate.format(new Date()));
								startActivity(intent);
								dialog.dismiss();
								finish();
						
							}
						}).create().show();

				
			} else {

				// clickedIndex points at the slot the user just filled. Its views get the
				// thumbnail and the remove button.
				currentPicView = (ImageView) imageContainer.getChildAt(clickedIndex).findViewById(R.id.shenlun_dati);
				currentRemoveView = (ImageView) imageContainer.getChildAt(clickedIndex).findViewById(R.id.remove_dati);

				// Camera result: the photo already sits at tempImagePath and is copied to the next
				// numbered file. A 200x200 thumbnail is then shown.
				if (requestCode == 10) {
					ImageManage.saveShenlunImage(ShenlunQuestionActivity.this,
							null, tempImagePath, imageDir + (picCount+1)+".jpg");
					currentPicView.setImageBitmap(ImageManage.getThumb(
							imageDir + (picCount+1)+".jpg", 200, 200));

					currentPicView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							deleteOnPause = false;
							// The position is read at tap time rather than stored. After removals,
							// the second slot still opens 2.jpg.
							int idx = imageContainer.indexOfChild((View) v.getParent());
				
							ScaleImageActivity.scaleImagePath = imageDir + (idx+1)+".jpg";
							Intent intent = new Intent();
							intent.setClass(ShenlunQuestionActivity.this,ScaleImageActivity.class);
							intent.putExtra("bitmap", "toscale");
							startActivity(intent);
						}
					});

				} else if (requestCode == 11) {
					// Request 11 is the gallery, so the source is the returned content Uri. A
					// failure to read or save it is logged and adds no slot.
					try {
						ImageManage.saveShenlunImage(
								ShenlunQuestionActivity.this, data.getData(),
								null, imageDir + (picCount+1)+".jpg");
						currentPicView.setImageBitmap(ImageManage.getThumb(
								imageDir + (picCount+1)+".jpg", 200, 200));

						currentPicView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								deleteOnPause = false;
								int idx = imageContainer.indexOfChild((View) v.getParent());
								
								ScaleImageActivity.scaleImagePath = imageDir + (idx+1)+ ".jpg";
								Intent intent = new Intent();
								intent.setClass(ShenlunQuestionActivity.this,ScaleImageActivity.class);
								intent.putExtra("bitmap", "toscale");
								startActivity(intent);
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
						new File(imageDir + (picCount+1)+".jpg").delete();
						// Returning here skips the slot and count updates below, so the failed
						// slot stays empty and picCount is unchanged.
						return;
					}
				}

				// Adds a new empty slot until four images exist. For example, when the fourth
				// image arrives picCount is 3, so no slot is added and picCount ends at 4.
				if (picCount < 3) {
					addImageSlot();
				}
				currentRemoveView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The file to drop is chosen by the slot's current position, in line with
						// the position-based names. Going from 4 images back to 3 restores the
						// empty slot that was withheld at four.
						int idx = imageContainer.indexOfChild((View) v.getParent());
						imageContainer.removeView((View) v.getParent());
						ImageManage.delAndRenameImages(imageDir + (idx+1)+".jpg");
						picCount--;
						clickedIndex--;
						
						if (picCount == 3) {
							addImageSlot();
						}
					
					}
				});

				// The remove button shows only when the container holds more than one slot.
				if (imageContainer.getChildCount() > 1) {
					currentRemoveView.setVisibility(View.VISIBLE);
				}

				// Incremented only after the file name above has used the old value.
				picCount++;
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Logged on every stop, whether or not anything was submitted.
		FlurryManager.logEvent("SubmitShenlun");
	}

	/**
	 * Appends one empty slot at the end of the container. Tapping it offers gallery (request 11)
	 * or camera (request 10), and the result fills this slot.
	 */
	private void addImageSlot() {
		final View addPicView = LayoutInflater.from(ShenlunQuestionActivity.this).inflate(R.layout.item_addpic, imageContainer, false);

		ImageView picView = (ImageView) addPicView.findViewById(R.id.shenlun_dati);
		picView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records which slot was tapped so onActivityResult can reach its views.
				clickedIndex = imageContainer.indexOfChild((View)v.getParent());
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ShenlunQuestionActivity.this);
				builder.setTitle("添加答题卡")
						.setItems(pickOptions,
								new DialogInterface.OnClickListener() {
							
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Cleared so that opening the picker or camera doesn't
										// wipe the folder and close this screen.
										deleteOnPause = false;
										if (which == 0) {
											Intent intent = new Intent(
													Intent.ACTION_PICK, null);
											intent.setDataAndType(
													MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
													"image/*");
											startActivityForResult(intent, 11);

										} else {

											Intent photoIntent = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											// The camera saves straight to tempImagePath, so the
											// result intent's data isn't needed for request 10.
											photoIntent.putExtra(
													MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(new File(
															tempImagePath)));
											startActivityForResult(photoIntent,
													10);
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();

			}
		});
		// Each new slot goes last, after the filled ones.
		imageContainer.addView(addPicView);
	}

}
