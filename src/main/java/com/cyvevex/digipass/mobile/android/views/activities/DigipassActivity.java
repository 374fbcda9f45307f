/*
 * Android activity that draws whatever Page the controller hands it and sends user actions back to
 * AppManager, mostly as numeric action ids through performAction. showPage, showError and
 * showChoiceDialog post their work to the UI thread, and the two dialog methods block the calling
 * thread until their dialog is on screen. onResume first checks runtime permissions. It then
 * either redraws the current page or starts NotificationTask, which handles a push intent,
 * dispatches a data URI, or starts the default flow. The current page, fieldValues, screenState
 * and several lifecycle flags are shared by these paths, and onStop and the broadcast receiver
 * read them to decide whether to end the process.
 */
package com.cyvevex.digipass.mobile.android.views.activities;

import strings.StringTable;
import guard.WindowUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import app.auth2.ProgressTimer;
import app.errors.ErrorReporter;
import app.pages.DeviceState;
import app.pages.ErrorEvents;
import app.pages.Page;
import app.push.PushRegistration;
import app.ui.LayoutFactory;
import app.ui.ShakeDetector;
import app.ui.ViewIdMapper;

import com.truist.authenticator.R;
import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.digipass.sdk.utils.notification.client.exceptions.NotificationSDKClientException;
import com.cyvevex.digipass.sdk.utils.qrcodescanner.QRCodeScannerSDKException;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.ActionDispatcher;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.NotificationManager2;
import com.cyvevex.dp4mobile.common.managers.AppManager;
import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;
import com.cyvevex.dp4mobile.common.models.NotificationModel;
import com.cyvevex.dp4mobile.common.utils.AbstractStaticProperties;

import crypto.CryptoUtil;

import requests.PermissionRequester;

import compat.PermissionChecker;

import state.StateStore;

import items.ActionSpec;
import items.ChoiceItem;
import items.ChoiceModel;
import items.DateTimeItem;
import items.DialogModel;
import items.EditItem;
import items.EulaItem;
import items.ImageItem;
import items.LabelPairItem;
import items.MenuItem2;
import items.OptionItem;
import items.ProgressData;
import items.ScreenItem;
import items.SpacerItem;
import items.TextItem;

import profile.Attributes;

import registry.HandlerConfig;

import callback.ActivityCallbacks;

import listeners.LayoutConstants;

import widgets.BackgroundDrawable;
import widgets.DatePickerHelper;
import widgets.LayoutBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This activity cooperates with the controller to implement a "dumb UI"
 * that simply shows a session as provided by the controller. The activity
 * receives UI state information from the controller in the form of a {@link Page}
 * (which also contains data for the corresponding input items). When the user 
 * operates the UI (e.g. clicks on a button), an action is performed via
 * the controller. If the action causes a state change, the controller will pass the
 * requested session changes through to the activity. 
 * <p>
 * The overall screen layout is managed by the {@link LayoutFactory} utility class. 
 */
public class DigipassActivity extends Activity implements ActivityCallbacks, LayoutConstants, ShakeDetector.ShakeListener {
	/**
	 * Recorded once per process. Integer.MAX_VALUE marks it unset, so onCreate stores the first
	 * requested orientation and later instances reuse that value.
	 */
	public static int originalOrientation = Integer.MAX_VALUE;
	
	/**
	 * Maps field ids to what getInput reads: a live EditText, a DatePickerHelper, or a String,
	 * such as the scanned code at key 12 and the scan mode at key 15.
	 */
	private SparseArray<Object> fieldValues = new SparseArray<Object>();
	/**
	 * Page being shown. It is null after restartSession, which makes showPage's redraw,
	 * submitInput and continueFlow do nothing.
	 */
	private Page currentSession;
	private LinearLayout rootLayout;
	private ProgressBar progressBar;
	private ShakeDetector shakeDetector;
	/**
	 * True from launching the scanner until onResume sees it again. While it is set, a stop only
	 * clears the screen instead of running the session exit check, and onResume does not cancel
	 * active notifications.
	 */
	private boolean qrScanPending = false;
	/**
	 * Header menu entries collected while items are added. onPrepareOptionsMenu turns them into
	 * options menu entries, and clearScreen empties the list.
	 */
	private ArrayList<MenuItem2> menuItems = new ArrayList<MenuItem2>();
	/**
	 * Views collected when the page asks for view tracking. renderScreen hands them to
	 * BackgroundDrawable.applyHighlight once the layout is built.
	 */
	private ArrayList<View> dynamicViews = new ArrayList<View>();
	private AlertDialog messageDialog, scanInputDialog;
	private ProgressDialog progressDialog;
	/**
	 * Set while an error, progress or choice dialog is up. It blocks the shake action and the
	 * pending-action reset in startNotificationTask.
	 */
	private boolean dialogShowing = false;
	private DigipassReceiver receiver;
	private ProgressUpdater progressRunnable = new ProgressUpdater();
	private Handler handler = new Handler();
	/**
	 * Serves both as the progress polling interval in milliseconds and as the bar value at or
	 * below which ProgressUpdater performs action 29.
	 */
	public int progressDelayMs = 50;
	private Menu optionsMenu;
	private DisplayMetrics displayMetrics;
	private DatePickerHelper dateTimeView;
	private Intent launchIntent;
	private NotificationTask notificationTask;
	/**
	 * False while NotificationTask runs. It is volatile because the task's background thread sets
	 * it true and checkExitOnStop reads it on the main thread.
	 */
	private volatile boolean idle = true;
	/**
	 * Set when the scanner reports an error, so cancelling the resulting error dialog performs
	 * action 0 instead of cancelAction.
	 */
	private boolean scanFailed = false;
	/**
	 * Screen type of the last drawn page, or 0 while a notification flow or the default flow is
	 * being started.
	 */
	private int screenState;
	/**
	 * Number of active notifications whose content intents cancelActiveNotifications re-sent and
	 * that handleNotificationIntent has not yet counted down.
	 */
	private int pendingNotificationCount = 0;
	private boolean noActiveNotifications = false;
	/**
	 * Captured in onPause. onStop runs the exit check only if the window had focus at that moment.
	 */
	private boolean wasFocusedOnPause = false;
	/**
	 * Set by the receiver's first action and cleared by back, the leave hint and onStop. While it
	 * is set, onResume does not cancel active notifications and startNotificationTask keeps the
	 * pending action.
	 */
	private boolean returningFromBackground = false;
	/**
	 * True when the launch intent was not a push intent and carried a data URI. renderScreen then
	 * skips the scan step and draws the page.
	 */
	private boolean launchedFromLink = false;



	/**
	 * Builds the UI for currentSession and must run on the UI thread after clearScreen, as
	 * showPage does. A page that needs a scan, unless it came from a link, gets either a
	 * manual-entry dialog or the scanner activity instead of a layout. Otherwise the root is
	 * rebuilt: header, title sizing, optional header icon, then either the EULA view or the
	 * generic item and button layout.
	 */
	@SuppressLint("NewApi")
	private void renderScreen() throws ControllerException {

		screenState = currentSession.getScreenType();

		if (currentSession.isScanRequired() && !launchedFromLink) {
			// The string-table test chooses between typing the code into a dialog and launching
			// the camera scanner.
			if (StringTable.get(2121).toLowerCase().contains(StringTable.get(2122))) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(StringTable.get(2123));

				// Set up the input
				final EditText input = new EditText(this);
				ViewIdMapper.setFieldId(input, 999);
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				input.setLines(1);
				input.setHeight(displayMetrics.heightPixels);
				input.setGravity(Gravity.START | Gravity.TOP);
				builder.setView(input);

				// Set up the buttons
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// These are the same keys onActivityResult fills after a camera scan, so
						// the controller reads a typed code as if it had been scanned, with mode
						// "0".
						fieldValues.put(12, input.getText().toString());
						fieldValues.put(15, String.valueOf(0));
						AppManager.getInstance().performAction(17);
						// Clearing the reference lets the next renderScreen build a fresh dialog.
						scanInputDialog.dismiss();
						scanInputDialog = null;
					}
				};
				builder.setPositiveButton(StringTable.get(2124), listener);
				builder.setCancelable(false);
				listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling performs action 0, the same action as back and a cancelled
						// scan.
						AppManager.getInstance().performAction(0);
						scanInputDialog.dismiss();
						scanInputDialog = null;
					}
				};
				builder.setNegativeButton(StringTable.get(2125), listener);

				// A new dialog is built only when none is showing, so repeated redraws of the same
				// page don't stack dialogs.
				if (scanInputDialog == null || !scanInputDialog.isShowing()) {
					scanInputDialog = builder.create();
					ListView listView = scanInputDialog.getListView();
					ViewIdMapper.setPopupId(listView, StringTable.get(2126));
					scanInputDialog.show();
				}
			} else {
				// Launch the QR code scanner
				Intent intent = new Intent(this, KillableQRCodeScannerSDKActivity.class);
				// Maps the page's scan mode to the scanner extra: 0 to 1, 1 to 2, anything else to
				// 3. onActivityResult maps the returned type back, 1 to 0 and 2 to 1.
				switch (currentSession.getScanMode()) {
				case 0:
					intent.putExtra(StringTable.get(2127), 1);
					break;
				case 1:
					intent.putExtra(StringTable.get(2127), 2);
					break;
				default:
					intent.putExtra(StringTable.get(2127), 3);
					break;
				}
				startActivityForResult(intent, 0);
				// Set after launching the scanner, so the stop that follows clears the screen
				// instead of running the exit check.
				qrScanPending = true;
			}

		} else {
			rootLayout.removeAllViews();
			boolean trackViews = currentSession.isTrackingViews();
			// Screen type 40 is passed to createLayout as its pager flag.
			boolean isViewPager = currentSession.getScreenType() == 40;

			LayoutInflater mInflater = (LayoutInflater) getSystemService(StringTable.get(2128));
			mInflater.inflate(R.layout.header, rootLayout);
			RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header_container);
			HandlerConfig headerStyleTag = currentSession.getTitleStyle();
			TextView headerText = (TextView) headerLayout.findViewById(R.id.header_title);
			headerText.setTypeface(Typeface.DEFAULT_BOLD);
			headerText.setText(currentSession.getTitle());
			headerText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);

			// Without a title style, the title is bold, centered, colored from the page and shrunk
			// to fit.
			if (headerStyleTag == null) {
				// Width taken by the header menu icon, if there is one
				int iconWidth = 0;
				List<ScreenItem> items = currentSession.getItems();

				if (items != null) {
					// Only the first header MenuItem2 counts, and the width of its scaled icon is
					// reserved beside the title.
					for (ScreenItem item : items) {
						if (item instanceof MenuItem2) {
							MenuItem2 menuItem = (MenuItem2) item;
							if (menuItem.isHeader()) {
								iconWidth = loadMenuIcon(menuItem).getBitmap().getWidth();
								break;
							}
						}
					}
				}

				Point screenSize = new Point();
				getWindowManager().getDefaultDisplay().getSize(screenSize);
				int screenWidth = screenSize.x;

				// Shrink the title until it fits next to the icon
				float limit = headerText.getTextSize();
				// Starts at the current size and drops 1 px per pass until the measured title fits
				// the screen width minus the icon width. For example, on a 1080 px screen with a
				// 96 px icon the title must measure at most 984 px. The size set on the last pass
				// is the one that fitted.
				do {
					headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, limit);
					limit -= 1;
				} while (headerText.getPaint().measureText(currentSession.getTitle()) > (screenWidth - iconWidth));

				headerText.setTextColor(Color.rgb(currentSession.getTitleColor().getRed(), currentSession.getTitleColor().getGreen(), currentSession.getTitleColor().getBlue()));
				headerText.setGravity(Gravity.CENTER_HORIZONTAL);
			} else {
				LayoutBuilder.applyStyle(this, headerText, headerStyleTag, null);
			}
			headerLayout.setBackgroundColor(Color.rgb(currentSession.getHeaderColor().getRed(), currentSession.getHeaderColor().getGreen(), currentSession.getHeaderColor().getBlue()));

			if (currentSession.getHeaderIcon() != null) {
				final ImageButton notificationButton = (ImageButton) findViewById(R.id.header_notification);
				int densityBucket = LayoutFactory.densityBucket(displayMetrics);
				BitmapDrawable notificationIcon = loadScaledIcon(currentSession.getHeaderIcon(), densityBucket);
				notificationButton.setImageDrawable(notificationIcon);
				notificationButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The button stays disabled for 500 ms after a tap, so a quick second tap
						// cannot open the list twice.
						notificationButton.setEnabled(false);
						showNotificationList();
						Handler handler = new Handler(Looper.getMainLooper());
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								notificationButton.setEnabled(true);
							}
						}, 500);
					}
				});
			}

			int screenOrientation = getResources().getConfiguration().orientation;
			String backgroundName = currentSession.getBackgroundName();

			// If EULA,show the EULA Page only
			if ((currentSession.getItems() != null && currentSession.getItems().get(0) instanceof EulaItem)) {
				EulaItem eulaItem = (EulaItem) currentSession.getItems().get(0);
				showEula(currentSession, eulaItem);
			} else {
				LinearLayout linLayout = LayoutFactory.createLayout(rootLayout, backgroundName, currentSession.getBackgroundColor(), currentSession.getBackgroundStyle(), trackViews, isViewPager);
				ViewIdMapper.setViewId(linLayout, currentSession.getScreenType());
				// dynamicViews is reset only here, so tracked views from the previous page are not
				// highlighted again.
				dynamicViews.clear();
				addScreenItems(currentSession.getItems(), trackViews, linLayout, currentSession.getLabelStyle(), currentSession.getValueStyle());
				addCommandButtons(currentSession.getActions(), trackViews, linLayout, currentSession.getLabelStyle());
				BackgroundDrawable.applyHighlight(dynamicViews);
			}
		}

	}



	/**
	 * Check the permissions required by the app and ask for the missing ones.
	 *
	 * @return true if a permission dialog was shown; false if no permission is missing.
	 */
	private boolean checkRequiredPermissions() throws PackageManager.NameNotFoundException {
		// Reads the manifest's requested permissions. A null list throws a RuntimeException, which
		// onResume's catch shows as an error dialog.
		PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);

		if (info.requestedPermissions == null) {
			throw new RuntimeException(StringTable.get(2140));
		}

		String notificationPermission = StringTable.get(2129);
		String otherLocationPermission = StringTable.get(2130);
		String locationPermission = StringTable.get(2131);
		String cameraPermission = StringTable.get(2132);
		String phoneStatePermission = StringTable.get(2133);

		List<String> permissions = new ArrayList<String>();
		// Keeps only the permissions this flow handles: phone state up to API 28, camera, both
		// location entries, and notifications from API 33.
		for (String permission : info.requestedPermissions) {
			if (permission.equals(phoneStatePermission) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
				permissions.add(permission);
			}

			if (permission.equals(cameraPermission)) {
				permissions.add(permission);
			}

			if (permission.equals(locationPermission) || permission.equals(otherLocationPermission)) {
				permissions.add(permission);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				if (permission.equals(notificationPermission)) {
					permissions.add(permission);
				}
			}
		}

		List<String> permissionToRequest = new ArrayList<String>();
		List<String> permissionToRequestWithRationale = new ArrayList<String>();

		for (String permission : permissions) {
			int permissionResult = PermissionChecker.check(this, permission);
			if (permissionResult != PackageManager.PERMISSION_GRANTED) {
				boolean showRationale = PermissionRequester.shouldShowRationale(this, permission);

				if (showRationale) {
					permissionToRequestWithRationale.add(permission);
				} else {
					permissionToRequest.add(permission);
				}
			}
		}

		// Missing permissions that need no rationale go first, ahead of those the system says need
		// one. Only the first entry is acted on per pass.
		permissionToRequest.addAll(permissionToRequestWithRationale);

		// Skip the location permissions when this preference is set
		SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
		if (sharedPref.getBoolean(StringTable.get(2134), false)) {
			permissionToRequest.remove(locationPermission);
			permissionToRequest.remove(otherLocationPermission);
		}

		if (permissionToRequest.isEmpty()) {
			return false;
		}

		// If any missing permission has its stored preference flag set, a dialog leading to the
		// settings screen is shown instead, and nothing is requested.
		for (String permission : permissionToRequest) {
			if ((permission.equals(phoneStatePermission) && sharedPref.getBoolean(StringTable.get(2135), false)) || (permission.equals(cameraPermission) && sharedPref.getBoolean(StringTable.get(2136), false)) || (permission.equals(notificationPermission) && sharedPref.getBoolean(StringTable.get(2137), false))) {
				showMessageDialog(getString(R.string.MandatoryPermissionsMissing), (dialog, which) -> openAppSettings(dialog, which));
				return true;
			}
		}

		// In case of granting permission
		String message;
		// The explanation covers only the first permission, matching requestPermission, which asks
		// for just that one. Each later resume repeats the check for the next.
		if (permissionToRequest.get(0).equals(phoneStatePermission)) {
			message = getString(R.string.ReadPhoneStateUsageDescription);
		} else if (permissionToRequest.get(0).equals(cameraPermission)) {
			message = getString(R.string.CameraUsageDescription);
		} else if (permissionToRequest.get(0).equals(locationPermission) || permissionToRequest.get(0).equals(otherLocationPermission)) {
			message = getString(R.string.LocationUsageDescription);
		} else if (permissionToRequest.get(0).equals(notificationPermission)) {
			message = getString(R.string.NotificationsUsageDescription);
		} else {
			throw new RuntimeException(StringTable.get(2138) + permissionToRequest + StringTable.get(2139));
		}

		showMessageDialog(message, (dialog, which) -> requestPermission(permissionToRequest, dialog, which));

		return true;
	}

	/**
	 * Non-cancelable light alert with a single OK button that runs the given listener. It is used
	 * both for the explanation before a request and for the settings redirect.
	 */
	private void showMessageDialog(String message, DialogInterface.OnClickListener listener) {

		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

		builder.setCancelable(false);
		builder.setMessage(message).setPositiveButton(android.R.string.ok, listener);
		builder.create().show();
	}

	/**
	 * Scales the named bitmap to a square densityBucket pixels on each side, then wraps it with
	 * its target density set to DisplayMetrics.DENSITY_DEFAULT.
	 */
	private BitmapDrawable loadScaledIcon(String icon, int densityBucket) throws ControllerException {
		Bitmap scaledNotificationIcon = Bitmap.createScaledBitmap(LayoutFactory.loadBitmap(icon).getBitmap(), densityBucket, densityBucket, true);
		BitmapDrawable notificationIconView = new BitmapDrawable(getResources(), scaledNotificationIcon);
		notificationIconView.setTargetDensity(DisplayMetrics.DENSITY_DEFAULT);
		return notificationIconView;
	}

	/**
	 * Scales a menu entry's icon for the current display. It is used for the header width, the
	 * header button and the options menu icons.
	 */
	private BitmapDrawable loadMenuIcon(MenuItem2 menuItem) throws ControllerException {
		int densityBucket = LayoutFactory.densityBucket(displayMetrics);
		return loadScaledIcon(menuItem.getIcon().getIconPath(), densityBucket);
	}

	/**
	 * Processes one push intent. When nothing is pending and no notification is held, the intent
	 * becomes the held notification and triggers cancelActiveNotifications, which re-sends the
	 * other active notifications and counts them in pendingNotificationCount. Each later unflagged
	 * intent only decrements that count. When the count reaches 0, the held notification is saved
	 * and its flow started; with none held and notifications enabled, the list is shown instead.
	 */
	private void handleNotificationIntent(Intent intent) {
		try {
			if (PushRegistration.isValidIntent(intent)) {
				String pushToken = PushRegistration.getStringPayload(intent);
				Map<String, String> pushExtraData = null;

				// A failure while reading the extras is swallowed, and parsing goes on with null
				// extra data.
				try {
					pushExtraData = PushRegistration.getSerializableExtras(intent);
				} catch (NotificationSDKClientException e) {

				}

				if (!PushRegistration.isFlagSet(intent)) {
					if (pendingNotificationCount == 0 && NotificationManager2.getLastNotification() == null) {
						this.screenState = 0;
						AppManager.getInstance().attachActivity(this);
						NotificationManager2.setLastNotification(NotificationManager2.parseNotification(pushToken, pushExtraData, true, true));
						if (DeviceState.isLocked()) {
							AppManager.getInstance().performAction(18);
						}
						cancelActiveNotifications();
					} else {
						if (pendingNotificationCount > 0) {
							pendingNotificationCount--;
							NotificationManager2.parseNotification(pushToken, pushExtraData, true, false);
						}
					}
					// Worked case: two other active notifications set the count to 2, the next two
					// intents bring it to 1 and then 0, and only the second of them starts the
					// held notification. With no other notifications the count is 0 at once and
					// the held one starts immediately.
					if (pendingNotificationCount == 0) {
						if (NotificationManager2.getLastNotification() != null) {
							NotificationManager2.saveNotification(NotificationManager2.getLastNotification());
							finishNotificationFlow();
							// Cleared after use, so the next push intent is again treated as a
							// first one.
							NotificationManager2.setLastNotification(null);
						} else if (SecureResourceManager.getCurrentConfig().getSettings().isEnabled()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showNotificationList();
								}
							});
						}
					}
				} else {
					// Flagged intents are parsed without being held and only use up a pending
					// count. They never start a flow.
					NotificationManager2.parseNotification(pushToken, pushExtraData, true, false);
					if (pendingNotificationCount > 0) {
						pendingNotificationCount--;
					}
				}
			}
		} catch (NotificationSDKClientException e) {

		} catch (ControllerException ce) {
			showError(ErrorEvents.fromException(ce));
		}
	}

	/**
	 * Needs API 23 for getActiveNotifications and does nothing below that.
	 */
	@SuppressWarnings("deprecation")
	private void cancelActiveNotifications() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			NotificationManager manager = ((NotificationManager) getApplicationContext().getSystemService(StringTable.get(2141)));
			StatusBarNotification[] sbns = manager.getActiveNotifications();
			if (sbns != null && sbns.length > 0) {
				// Sorted oldest first, so content intents are re-sent in posting order.
				Arrays.sort(sbns, new Comparator<StatusBarNotification>() {
					@Override
					public int compare(StatusBarNotification s1, StatusBarNotification s2) {
						return Long.compare(s1.getPostTime(), s2.getPostTime());
					}
				});
				// The count restarts here and ends as the number of intents actually sent.
				pendingNotificationCount = 0;
				for (int i = 0; i < sbns.length; i++) {
					if (sbns[i].getNotification() != null && sbns[i].getNotification().contentIntent != null) {
						String tag = sbns[i].getTag();
						// Notifications carrying the string-table tag are neither counted nor
						// re-sent, though cancelAll below still removes them.
						if (!StringTable.get(2142).equals(tag)) {
							pendingNotificationCount++;
							try {
								PendingIntent intent = sbns[i].getNotification().contentIntent;
								intent.send();
							} catch (PendingIntent.CanceledException e) {
								// Ignore
							}
						}
					}
				}
				manager.cancelAll();
			} else {
				// Read by showPage, which then opens the notification list once the session is
				// drawn.
				noActiveNotifications = true;
			}
		}
	}


	/**
	 * Starts an activity for the string-table action with a URI built from this package's name, in
	 * a new task.
	 */
	private void openAppSettings(DialogInterface unused, int which) {
		Intent appSettingsIntent = new Intent();
		appSettingsIntent.setAction(StringTable.get(2143));
		String packageName = this.getPackageName();
		appSettingsIntent.setData(Uri.fromParts(StringTable.get(2144), packageName, null));

		appSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(appSettingsIntent);
	}

	/**
	 * Asks for the first listed permission only. The request code is
	 * PackageManager.PERMISSION_GRANTED, which is 0, and onRequestPermissionsResult matches that
	 * same constant.
	 */
	private void requestPermission(List<String> permissionList, DialogInterface unused, int which) {
		PermissionRequester.requestPermissions(DigipassActivity.this, new String[] { permissionList.get(0) }, PackageManager.PERMISSION_GRANTED);
	}

	private void startNotificationTask() {
		// idle stays false until the task's doInBackground ends, so checkExitOnStop can wait up to
		// 500 ms for it.
		this.idle = false;
		if (screenState == 0 && !dialogShowing && !returningFromBackground) {
			AppManager.getInstance().resetPending(null);
		}
		try {
			// A non-push intent with a data URI marks the session as coming from a link, so
			// renderScreen skips the scan step.
			launchedFromLink = launchIntent != null && !PushRegistration.isValidIntent(launchIntent) && !CryptoUtil.isNullOrEmpty(launchIntent.getDataString());
		} catch (NotificationSDKClientException e) {
			// Ignore
		}
		this.notificationTask = new NotificationTask();
		notificationTask.execute(launchIntent);
		// Cleared so a later resume does not process the same intent a second time.
		launchIntent = null;
	}

	/**
	 * Adds one button per visible action into a new group at the end of the layout. Null and
	 * hidden actions are skipped, and every button uses AppManager's instance as its click
	 * listener.
	 */
	private void addCommandButtons(List<ActionSpec> actions, boolean trackViews, LinearLayout linLayout, HandlerConfig style) {
		if (actions != null) {
			ViewGroup wrapper = LayoutBuilder.createGroup(this);
			linLayout.addView(wrapper);
			for (ActionSpec action : actions) {
				if (action != null && !action.isHidden()) {
					View button = LayoutBuilder.createButton(this, action.getId(), action.getLabel().getText(), LayoutConstants.defaultAlignment, style);
					wrapper.addView(button);
					button.setOnClickListener((View.OnClickListener) AppManager.getInstance());
					if (trackViews) {
						dynamicViews.add(button);
					}
				}
			}
		}
	}

	/**
	 * Builds a view for each item according to its type and registers input sources in
	 * fieldValues. Items of other types are ignored. A header menu entry configures the header
	 * button instead of adding a view.
	 */
	private void addScreenItems(List<ScreenItem> items, boolean trackViews, LinearLayout linLayout, HandlerConfig labelStyle, HandlerConfig valueStyle) throws ControllerException {
		if (items != null) {
			// The loop runs over a copy, so changes to the page's list while views are being built
			// don't disturb it.
			ArrayList<ScreenItem> itemsCopy = new ArrayList<ScreenItem>(items.size());
			for (ScreenItem item : items) {
				itemsCopy.add(item);
			}
			for (ScreenItem item : itemsCopy) {
				if (item instanceof EditItem) {
					EditItem i = (EditItem) item;
					EditText editField = LayoutBuilder.createEditField(this, i, linLayout, trackViews, dynamicViews, valueStyle);
					// The live field is stored, so getInput reads whatever text is in it at
					// that moment.
					fieldValues.put(i.getFieldId(), editField);
				} else if (item instanceof LabelPairItem) {
					LabelPairItem i = (LabelPairItem) item;
					TextView label1 = LayoutBuilder.createLabel(this, i.getFirstLabel().getText(), i.getFirstLabel().getPattern(), null);
					ViewIdMapper.setLabelId(label1, i.getLabelId());
					linLayout.addView(label1);
					TextView label2 = LayoutBuilder.createLabel(this, i.getSecondLabel().getText(), i.getSecondLabel().getPattern(), null);
					ViewIdMapper.setDynamicId(label2, i.getDynamicId());
					linLayout.addView(label2);
					// An extra 12 dp below the second label separates the pair from what follows.
					label2.setPadding(label2.getPaddingLeft(), label2.getPaddingTop(), label2.getPaddingRight(), label2.getPaddingBottom() + LayoutFactory.dpToPx(12));
				} else if (item instanceof MenuItem2) {
					MenuItem2 menuItem2 = (MenuItem2) item;
					if (menuItem2.isHeader()) {
						// Header menu
						ImageButton settingsButton = (ImageButton) findViewById(R.id.header_settings);
						BitmapDrawable defaultIcon = loadMenuIcon(menuItem2);
						settingsButton.setContentDescription(menuItem2.getIcon().getText());
						LayoutBuilder.configureHeaderButton(settingsButton, menuItem2, defaultIcon);
						// The header's entries, with their icons, also fill the options menu.
						menuItems.add(menuItem2);
					} else {
						LayoutBuilder.addMenuItem(menuItem2, linLayout, screenState, displayMetrics, currentSession.isShakeEnabled(), trackViews, dynamicViews);
					}
				} else if (item instanceof ImageItem) {
					ImageItem i = (ImageItem) item;
					LayoutBuilder.addImage(this, i, linLayout, trackViews, dynamicViews);
				} else if (item instanceof OptionItem) {
					OptionItem i = (OptionItem) item;
					LayoutBuilder.addOption(this, i, linLayout, trackViews, dynamicViews);
				} else if (item instanceof ProgressData) {
					// maxProgress is in milliseconds, so a 30-second item gives 30000. The shared
					// ProgressTimer restarts for each such item, and only the last item's bar
					// stays in progressBar for polling.
					ProgressData progressData = (ProgressData) item;
					ProgressTimer.getInstance().reset();
					int maxProgress = progressData.getDurationSeconds() * 1000;
					ProgressTimer.getInstance().start(maxProgress);
					LayoutInflater myinflater = LayoutInflater.from(this);
					progressBar = (ProgressBar) myinflater.inflate(R.layout.progressbar, null);
					LayoutFactory.setupProgressBar(progressBar, progressData, linLayout, maxProgress, trackViews, dynamicViews);
				} else if (item instanceof DateTimeItem) {
					DateTimeItem i = (DateTimeItem) item;

					// Reuse the calendar picked earlier, if any
					if (DatePickerHelper.getTmpCalendar() != null) {
						dateTimeView = DatePickerHelper.create(i, DatePickerHelper.getTmpCalendar(), linLayout);
					} else {
						dateTimeView = DatePickerHelper.create(i, null, linLayout);
					}

					// Re-initialises the picker with its current date only to attach the listener.
					// Each date change stores a calendar that combines the new date with the time
					// picker's time.
					DatePickerHelper.getDatePicker().init(DatePickerHelper.getDatePicker().getYear(), DatePickerHelper.getDatePicker().getMonth(), DatePickerHelper.getDatePicker().getDayOfMonth(), new DatePicker.OnDateChangedListener() {
						@Override
						@SuppressLint("NewApi")
						public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							Calendar c = Calendar.getInstance(TimeZone.getTimeZone(StringTable.get(81)));
							TimePicker timePicker = DatePickerHelper.getTimePicker();

							int hour, minute;
							// Before API 23 the hour and minute come from the older getters.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
								hour = timePicker.getCurrentHour();
								minute = timePicker.getCurrentMinute();
							} else {
								hour = timePicker.getHour();
								minute = timePicker.getMinute();
							}

							c.set(year, monthOfYear, dayOfMonth, hour, minute);
							DatePickerHelper.setTmpCalendar(c);
						}
					});

					// A time change likewise stores the date picker's date with the new time, so
					// the held calendar always carries both.
					DatePickerHelper.getTimePicker().setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
						@Override
						public void onTimeChanged(TimePicker view, int hourOfDay, int minuteVal) {
							Calendar c = Calendar.getInstance(TimeZone.getTimeZone(StringTable.get(98)));
							c.set(DatePickerHelper.getDatePicker().getYear(), DatePickerHelper.getDatePicker().getMonth(), DatePickerHelper.getDatePicker().getDayOfMonth(), hourOfDay, minuteVal);

							DatePickerHelper.setTmpCalendar(c);

						}
					});

					fieldValues.put(i.getFieldId(), dateTimeView);

				} else if (item instanceof TextItem) {
					TextItem i = (TextItem) item;
					TextView textView = LayoutBuilder.createTextView(i);
					if (trackViews) {
						dynamicViews.add(textView);
					}
					linLayout.addView(textView);
				} else if (item instanceof SpacerItem) {
					SpacerItem i = (SpacerItem) item;
					LayoutBuilder.addSpacer(i.getSpacing(), linLayout, screenState, currentSession.isShakeEnabled(), trackViews, dynamicViews);
				} else if (item instanceof ChoiceItem) {
					ChoiceItem choice = (ChoiceItem) item;
					LayoutBuilder.addChoice(this, choice, linLayout, trackViews, dynamicViews, labelStyle);

				}

			}
		}
	}

	/**
	 * With exactly one stored notification its flow starts at once. With more than one, or with
	 * more than one still pending, a picker lists them. Otherwise nothing happens.
	 */
	private void showNotificationList() {
		final ArrayList<NotificationModel> notifications = BackupManager.getInstance().getState().getNotifications().list();
		if (notifications.size() == 1) {
			finishNotificationFlow();
		} else if (notifications.size() > 1 || pendingNotificationCount > 1) {

			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

			builder.setTitle(SecureResourceManager.getCurrentConfig().getSettings().getTitle());

			final String[] labels = new String[notifications.size()];
			for (int i = 0; i < notifications.size(); i++) {
				labels[i] = notifications.get(i).getName();
			}
			// Labels are shown in the reverse of the stored order, so a tap at position which maps
			// back to index length − 1 − which. With three entries, the top row (0) is stored
			// notification 2.
			Collections.reverse(Arrays.asList(labels));

			builder.setItems(labels, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						NotificationManager2.saveNotification(notifications.get((labels.length - 1) - which));
						finishNotificationFlow();
					} catch (ControllerException e) {
						e.printStackTrace();
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Clears the busy flag, re-attaches this activity, marks notifications active and performs
	 * action 802. It also consumes noActiveNotifications, so showPage won't open the list again.
	 */
	private void finishNotificationFlow() {
		AppManager.getInstance().setBusy(false);

		AppManager.getInstance().attachActivity(this);
		NotificationManager2.setActive(true);
		noActiveNotifications = false;
		AppManager.getInstance().performAction(802);
	}

	/**
	 * Drops the current page and scan state immediately and sets the busy flag to the argument. On
	 * the UI thread it then clears inputs and dialogs and shows the same static-property text that
	 * onCreate shows.
	 */
	private void restartSession(boolean restart) {
		ErrorReporter.log(this, StringTable.get(2145));
		AppManager.getInstance().setBusy(restart);
		currentSession = null;
		qrScanPending = false;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					clearScreen();
					rootLayout.removeAllViews();
					String environment = AbstractStaticProperties.getProperty(StringTable.get(107));
					LayoutBuilder.showText(DigipassActivity.this, rootLayout, StringTable.get(108) + environment);
				} catch (Exception e) {
					ErrorReporter.showErrorDialog(e);
				}
			}
		});
	}

	/**
	 * Waits up to 10 × 100 ms for a config. If none appears, the call on the null config throws
	 * and the catch finishes, which ends the process. A config whose getCurveParams().isComplete()
	 * is true also finishes; otherwise the session restarts.
	 */
	private void checkSessionOrExit() {
		try {
			int sleepCount = 0;
			while (SecureResourceManager.getCurrentConfig() == null && sleepCount < 10) {
				Thread.sleep(100);
				sleepCount++;
			}
			if (SecureResourceManager.getCurrentConfig().getCurveParams().isComplete()) {
				this.finish();
			} else {
				restartSession(true);
			}
		} catch (Exception e) {
			this.finish();
		}
	}

	/**
	 * Resets per-page state before a redraw or restart. It hides the keyboard, empties the input
	 * fields, clears fieldValues and the menu entries, closes the options menu, stops shake
	 * detection and progress polling, and dismisses the message and progress dialogs.
	 */
	private void clearScreen() {
		InputMethodManager imm = (InputMethodManager) getSystemService(StringTable.get(2146));
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}

		// Text is wiped while the map still holds the fields, since after the clear below they can
		// no longer be reached from here.
		for (int x = 0; x < fieldValues.size(); x++) {
			Object temp = fieldValues.get(fieldValues.keyAt(x));
			if (temp instanceof EditText) {
				((EditText) temp).getText().clear();
			}
		}

		this.fieldValues.clear();
		this.menuItems.clear();

		if (optionsMenu != null) {
			optionsMenu.clear();
			optionsMenu.close();
		}

		if (shakeDetector != null) {
			shakeDetector.stop();
			shakeDetector = null;
		}

		if (progressBar != null) {
			this.handler.removeCallbacks(progressRunnable);
			ProgressTimer.getInstance().stop();
			progressBar = null;
		}

		if (this.messageDialog != null && this.messageDialog.isShowing()) {
			this.messageDialog.dismiss();
		}

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

	/**
	 * Inflates the EULA layout into the root, applies the background and fills the text from the
	 * named asset. It wires the first two page actions to the OK and cancel buttons. Any failure,
	 * including a page with fewer than two actions, is rethrown as a ControllerException.
	 */
	@SuppressLint("NewApi")
	public void showEula(Page screen, EulaItem item) throws ControllerException {
		try {
			LayoutInflater mInflater = (LayoutInflater) getSystemService(StringTable.get(2147));
			mInflater.inflate(R.layout.eula, rootLayout);

			RelativeLayout eulaLayout = (RelativeLayout) findViewById(R.id.eula_container);

			if (screen.getBackgroundColor() != null) {
				LayoutFactory.applyBackground(screen.getBackgroundColor(), eulaLayout);
			}

			BitmapDrawable bmp = LayoutFactory.loadBitmap(screen.getBackgroundName());

			eulaLayout.setBackground(new BackgroundDrawable(eulaLayout, bmp, screen.getBackgroundStyle()));
			ViewIdMapper.setViewId(eulaLayout, screen.getScreenType());
			TextView textView = (TextView) eulaLayout.findViewById(R.id.eula_text);
			String text = readAssetText(item.getAssetName());
			// Example: with 5000 characters and the last delimiter of the first 4096 at index
			// 4000, 4000 characters are appended and one more is skipped past the cut. The
			// remaining 999 are then appended as a final short chunk. A full chunk with no
			// delimiter is appended whole.
			while (text.length() > 0) {
				// Append the text in chunks of at most 4096 characters
				int strLength;
				if (text.length() > 4096) {
					strLength = 4096;
				} else {
					strLength = text.length();
				}
				String subString = text.substring(0, strLength);
				int newLineIndex = -1;
				// A full chunk is cut at the last occurrence of the delimiter
				if (strLength == 4096) {
					newLineIndex = subString.lastIndexOf(StringTable.get(2148));
					if (newLineIndex != -1) {
						subString = subString.substring(0, newLineIndex);
					}
				}
				textView.append(subString.toString());
				text = text.substring(subString.length() + (newLineIndex != -1 ? 1 : 0));
			}

			LayoutBuilder.applyStyle(this, textView, item.getTextStyle(), null);
			for (int i = 0; i < 2; i++) {

				ActionSpec action = screen.getActions().get(i);
				Button eulaButton;
				// Action 17 wires the OK button. Any other id wires the cancel button, which
				// performs action 0 whatever its own id is.
				if (action.getId() == 17) {
					// Ok button
					eulaButton = (Button) eulaLayout.findViewById(R.id.command_ok);
					ViewIdMapper.setCommandId(eulaButton, action.getId());
					eulaButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppManager.getInstance().performAction(17);
						}
					});
				} else {
					// Cancel button
					eulaButton = (Button) eulaLayout.findViewById(R.id.command_cancel);
					ViewIdMapper.setCommandId(eulaButton, action.getId());
					eulaButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppManager.getInstance().performAction(0);
						}
					});
				}
				eulaButton.setText(action.getLabel().getText());

				HandlerConfig style = screen.getLabelStyle();
				if (style != null) {
					LayoutBuilder.applyStyle(this, eulaButton, style, null);
				}

			}
		} catch (Exception e) {
			throw new ControllerException(StringTable.get(2149), e);
		}

	}

	/**
	 * Returns the current value for a field id: an EditText's live text, a stored String, or a
	 * date-time as a decimal long. A date-time is consumed: its entry is removed and the helper
	 * cleared, so a second call returns null. Unknown ids, other types and errors all return null.
	 */
	@Override
	public String getInput(int fieldId) {
		ErrorReporter.log(this, StringTable.get(2150) + fieldId);
		try {
			Object obj = fieldValues.get(fieldId, null);
			if (obj == null) {
				return null;
			} else if (obj instanceof EditText) {
				return ((EditText) obj).getText().toString();
			} else if (obj instanceof DatePickerHelper) {
				long l = ((DatePickerHelper) obj).getTimeLong();
				fieldValues.remove(fieldId);
				DatePickerHelper.clear();
				return Long.toString(l);
			} else if (obj instanceof String) {
				return (String) obj;
			}
		} catch (Exception e) {
			ErrorReporter.showErrorDialog(e);
		}
		return null;
	}

	/**
	 * Gives NotificationTask up to 5 × 100 ms to finish. It then runs the session exit check, or,
	 * while a scan is pending, only clears the screen so the session survives the scanner covering
	 * the activity.
	 */
	protected void checkExitOnStop() {
		try {
			int sleepCount = 0;
			while (!idle) {
				if (sleepCount < 5) {
					Thread.sleep(100);
					sleepCount++;
				} else {
					break;
				}
			}
			if (!qrScanPending) {
				checkSessionOrExit();
			} else {
				clearScreen();
			}
		} catch (Exception e) {
			ErrorReporter.showErrorDialog(e);
		}
	}

	/**
	 * Called when the device is shaken
	 */
	@Override
	public void onShake() {
		try {
			if (!dialogShowing) {
				AppManager.getInstance().performAction(20);
			}
		} catch (Exception e) {
			ErrorReporter.showErrorDialog(e);
		}
	}

	@Override
	public void onExit() {
		try {
			// The controller is shut down before finish, which ends the process.
			ErrorReporter.log(this, StringTable.get(2151));
			AppManager.getInstance().shutdown();
			this.finish();
		} catch (Exception e) {
			ErrorReporter.showErrorDialog(e);
		}
	}

	/**
	 * Reads the whole asset one byte at a time and decodes it with the platform default charset
	 * through ByteArrayOutputStream.toString. A missing resource and other I/O failures become
	 * ControllerExceptions with separate messages. The stream is closed in every case.
	 */
	public String readAssetText(String eulaPath) throws ControllerException, IOException {
		InputStream is = null;
		try {
			is = DPMobileApplication.getAssetManager().open(StringTable.get(2152) + eulaPath);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int c;
			c = is.read();
			while (c != -1) {
				baos.write(c);
				c = is.read();
			}
			return baos.toString();
		} catch (Resources.NotFoundException e) {
			throw new ControllerException(StringTable.get(2154), e);
		} catch (IOException e) {
			throw new ControllerException(StringTable.get(2153), e);
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	/**
	 * Shows a progress dialog or a message dialog on the UI thread and blocks the caller until it
	 * is on screen, not until it is dismissed. When called on the UI thread, runOnUiThread runs
	 * the block at once, so completed is already true and the wait is skipped.
	 */
	@Override
	public void showError(final DialogModel dialog) {
		final Lock l = new ReentrantLock();
		final Condition finished = l.newCondition();
		// A one-element array lets the inner runnable set the flag the caller waits on.
		final Boolean[] completed = new Boolean[1];
		completed[0] = false;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					ErrorReporter.log(this, StringTable.get(468) + dialog.getMessage());
					l.lock();
					if (dialog.isProgress()) {
						progressDialog = ProgressDialog.show(DigipassActivity.this, null, dialog.getMessage(), true, false);
						dialogShowing = true;

					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(DigipassActivity.this);
						StringBuffer sb = new StringBuffer();
						sb.append(dialog.getMessage());
						dialog.clearPending();
						builder.setMessage(sb.toString());
						// Cancelling finishes the activity, and so the process, when isFinish is
						// true. Otherwise it performs action 0 after a scan error or cancels the
						// controller's action.
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface arg0) {
								try {
									if (dialog.isFinish()) {
										DigipassActivity.this.finish();
									} else {
										if (scanFailed) {
											AppManager.getInstance().performAction(0);
											scanFailed = false;
										} else {
											AppManager.getInstance().cancelAction();
										}
									}
									dialogShowing = false;
								} catch (Exception e) {
									ErrorReporter.showErrorDialog(e);
								}
							}
						});
						messageDialog = builder.show();
						View textView = messageDialog.findViewById(android.R.id.message);
						// Sends accessibility focus to the message so it is announced.
						textView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
						ViewIdMapper.setErrorId(textView, dialog.getErrorId());
						dialogShowing = true;
					}
				} catch (Exception e) {
					ErrorReporter.showErrorDialog(e);
				} finally {
					completed[0] = true;
					finished.signal();
					l.unlock();
				}
			}
		});
		l.lock();
		// The flag is checked under the lock, so a signal sent before the caller starts waiting is
		// not lost, and the loop also absorbs spurious wakeups.
		try {
			while (!completed[0]) {
				finished.await();
			}
		} catch (InterruptedException e) {
			// Ignore
		} finally {
			l.unlock();
		}

	}

	@Override
	public void showChoiceDialog(final ChoiceModel model) {
		final Lock l = new ReentrantLock();
		final Condition finished = l.newCondition();
		final Boolean[] completed = new Boolean[1];
		completed[0] = false;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					ErrorReporter.log(this, StringTable.get(559) + model.getTitle());
					l.lock();
					AlertDialog.Builder builder = LayoutBuilder.createChoiceDialog(DigipassActivity.this, model);
					// Maps each row position to its choice's command id, which selectItem receives
					// on tap.
					final Hashtable<Integer, Integer> hashtable = new Hashtable<Integer, Integer>();
					final int numChoices = model.getChoices().size();
					CharSequence[] choices = new CharSequence[numChoices];
					for (int i = 0; i < numChoices; i++) {
						ChoiceModel.Choice c = model.getChoices().get(i);
						choices[i] = c.getLabel();
						hashtable.put(i, c.getCommandId());
					}

					builder.setItems(choices, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppManager.getInstance().selectItem(hashtable.get(which));
							dialogShowing = false;
						}
					});

					messageDialog = builder.show();
					ListView listView = messageDialog.getListView();
					ViewIdMapper.setPopupId(listView, model.getMessage());
					for (int i = 0; i < numChoices; i++) {
						Button item = messageDialog.getButton(i);
						ViewIdMapper.setCommandId(item, model.getChoices().get(i).getCommandId());
					}

					dialogShowing = true;
				} catch (Exception e) {
					ErrorReporter.showErrorDialog(e);
				} finally {
					completed[0] = true;
					finished.signal();
					l.unlock();
				}

			}
		});
		// Same hand-off as showError: the caller waits until the picker is shown or has failed.
		l.lock();
		try {
			while (!completed[0]) {
				finished.await();
			}
		} catch (InterruptedException e) {
			// Ignore
		} finally {
			l.unlock();
		}
	}

	@Override
	public void dismissProgress() {
		try {
			ErrorReporter.log(this, StringTable.get(2155));
			// dialogShowing is reset here only when a progress dialog existed; a message dialog's
			// flag is left to its own listeners.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
				dialogShowing = false;
			}
		} catch (Exception e) {
			ErrorReporter.showErrorDialog(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		super.finish();
		try {
			ErrorReporter.log(this, StringTable.get(2156));
			// Ends the whole process, so every call to finish exits the app, including the cancel
			// path of showError.
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
			ErrorReporter.showErrorDialog(e);
		}
	}

	/**
	 * The page is stored on the calling thread, then drawn on the UI thread by clearScreen and
	 * renderScreen. Progress polling starts if a bar was built, and a fresh shake detector starts
	 * if shaking is enabled. A pending noActiveNotifications flag is consumed here only when
	 * notifications are enabled in settings.
	 */
	@Override
	public void showPage(Page screen) {
		ErrorReporter.log(this, StringTable.get(2157) + screen.getTitle());
		this.currentSession = screen;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {

					if (currentSession != null) {
						clearScreen();
						renderScreen();

						if (progressBar != null) {
							handler.postDelayed(progressRunnable, progressDelayMs);
						}
						if (currentSession.isShakeEnabled()) {
							shakeDetector = new ShakeDetector(DigipassActivity.this, DigipassActivity.this);
							shakeDetector.start();
						}
					}
					if (noActiveNotifications) {
						if (SecureResourceManager.getCurrentConfig().getSettings().isEnabled()) {
							noActiveNotifications = false;
							showNotificationList();
						}
					}
				} catch (Exception e) {
					ErrorReporter.showErrorDialog(e);
				}
			}
		});
	}

	/**
	 * Reports the page's type instead of screenState when the two differ and the controller has a
	 * pending action. For example, screenState 0 set by a notification start, a page of type 5 and
	 * a pending action give 5.
	 */
	@Override
	public int getCurrentStep() {
		if (currentSession != null && screenState != currentSession.getScreenType() && AppManager.getInstance().getPendingAction() != null) {
			return currentSession.getScreenType();
		}
		return screenState;

	}

	@Override
	public void submitInput(String input) {
		if (currentSession != null) {
			currentSession.setInput(input);
			showPage(currentSession);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content. Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0, the scanner, is handled, and scanFailed is reset for every result.
		try {
			ErrorReporter.log(this, StringTable.get(2158));
			scanFailed = false;
			if (requestCode == 0) {
				ErrorReporter.log(this, StringTable.get(2159) + resultCode);
				switch (resultCode) {
				case RESULT_OK:
					// The code and the mapped mode go to keys 12 and 15, which the manual-entry
					// dialog also fills, and then action 17 submits them. Scanned types other than
					// 1 and 2 leave mode 0.
					String code = data.getStringExtra(StringTable.get(2163));
					fieldValues.put(12, code);

					Integer scannedType = data.getIntExtra(StringTable.get(2164), 0);
					Integer scanMode = 0;
					switch (scannedType) {
					case 1:
						scanMode = 0;
						break;
					case 2:
						scanMode = 1;
						break;
					}
					fieldValues.put(15, scanMode.toString());
					AppManager.getInstance().performAction(17);
					break;
				case RESULT_CANCELED:
					AppManager.getInstance().performAction(0);
					break;
				case 2:
					QRCodeScannerSDKException qrCodeScannerSDKException = (QRCodeScannerSDKException) data.getSerializableExtra(StringTable.get(2160));
					// The error text comes from a registry format, with the scanner's error code
					// put in place of the placeholder.
					String errorText = Attributes.replace(SecureResourceManager.getCurrentConfig().getRegistry().getFormat(StringTable.get(2161)).getText(), StringTable.get(2162), Integer.toString(qrCodeScannerSDKException.getErrorCode()));
					ControllerException e = new ControllerException(errorText, qrCodeScannerSDKException);
					scanFailed = true;
					showError(new DialogModel(e));
					break;
				case KillableQRCodeScannerSDKActivity.RESULT_EXIT:
					// When the scanner asks to exit, the same exit-or-restart rule as a stop is
					// applied.
					checkSessionOrExit();
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			ErrorReporter.showErrorDialog(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back performs action 0 on every screen. Clearing returningFromBackground means the next
		// resume collects active notifications again.
		returningFromBackground = false;
		try {
			ErrorReporter.log(this, StringTable.get(2165));

			if (screenState == 22) {
				DatePickerHelper.clear();
			}

			AppManager.getInstance().performAction(0);
		} catch (Exception e) {
			ErrorReporter.showErrorDialog(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers the broadcast receiver for two actions and keeps the launch intent for
		// onResume. It sets FLAG_SECURE unless the string-table test matches, loads the layout,
		// fixes the orientation and shows a static-property text until a page arrives.
		ErrorReporter.log(this, StringTable.get(2166));
		super.onCreate(savedInstanceState);
		try {

			IntentFilter filter = new IntentFilter(StringTable.get(2167));
			filter.addAction(StringTable.get(2168));
			receiver = new DigipassReceiver();
			this.registerReceiver(receiver, filter);
			launchIntent = this.getIntent();
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (!StringTable.get(2169).toLowerCase().contains(StringTable.get(2170))) {
				// FLAG_SECURE keeps the window's content out of screenshots and off non-secure
				// displays.
				WindowUtils.setWindowFlags(this.getWindow(), WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
			}

			setContentView(R.layout.activity_digipass);
			rootLayout = (LinearLayout) findViewById(R.id.root_layout);

			DPMobileApplication.setCurrentActivity(this);
			DPMobileApplication.updateDensity(getWindowManager().getDefaultDisplay());

			if (DigipassActivity.originalOrientation == Integer.MAX_VALUE) {
				DigipassActivity.originalOrientation = getRequestedOrientation();
			}

			if (DigipassActivity.originalOrientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
			}

			this.displayMetrics = this.getResources().getDisplayMetrics();

			String environment = AbstractStaticProperties.getProperty(StringTable.get(2171));
			LayoutBuilder.showText(this, rootLayout, StringTable.get(2172) + environment);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorReporter.showErrorDialog(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		ErrorReporter.log(this, StringTable.get(2173));

		super.onDestroy();
		try {
			unregisterReceiver(receiver);
			System.gc();
		} catch (Exception e) {
			ErrorReporter.showErrorDialog(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// The intent is only stored here; the onResume that follows decides whether
		// NotificationTask runs with it.
		ErrorReporter.log(this, StringTable.get(2174));
		super.onNewIntent(intent);
		this.launchIntent = intent;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			ErrorReporter.log(this, StringTable.get(2175) + item.getTitle());
			// Item ids are the MenuItem2 ids set in onPrepareOptionsMenu, so they go straight to
			// performAction.
			AppManager.getInstance().performAction(item.getItemId());
		} catch (Exception e) {
			ErrorReporter.showErrorDialog(e);
		}
		return true;

	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		ErrorReporter.log(this, StringTable.get(2176));
		// A window without focus at this point, for example behind one of this activity's dialogs,
		// makes onStop skip the exit check.
		wasFocusedOnPause = hasWindowFocus();
		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Keeps the menu so clearScreen can clear and close it. The menu is rebuilt from the
		// header entries each time, and the method returns false when there are none so no menu is
		// shown.
		try {
			ErrorReporter.log(this, StringTable.get(2177));
			this.optionsMenu = menu;
			if (menuItems.size() != 0) {
				menu.clear();
				for (MenuItem2 item : menuItems) {
					MenuItem menuItem = menu.add(Menu.NONE, item.getId(), 0, item.getIcon().getText());
					menuItem.setIcon(loadMenuIcon(item));
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			ErrorReporter.showErrorDialog(e);
		}
		return true;
	}

	/**
	 * For the request code requestPermission uses, it records per permission whether it was denied
	 * with no rationale due. Both location permissions write the same preference key, and commit
	 * writes the values synchronously.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		if (requestCode == PackageManager.PERMISSION_GRANTED) {
			SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();

			for (int i = 0; i < permissions.length; i++) {

				boolean showRationale = PermissionRequester.shouldShowRationale(this, permissions[i]);
				boolean neverAskAgainChecked = (grantResults[i] == PackageManager.PERMISSION_DENIED) && !showRationale;

				if (permissions[i].equals(StringTable.get(2178))) {
					editor.putBoolean(StringTable.get(2179), neverAskAgainChecked);
				} else if (permissions[i].equals(StringTable.get(2180))) {
					editor.putBoolean(StringTable.get(2181), neverAskAgainChecked);
				} else if (permissions[i].equals(StringTable.get(2182)) || permissions[i].equals(StringTable.get(2183))) {
					editor.putBoolean(StringTable.get(2186), neverAskAgainChecked);
				} else if (permissions[i].equals(StringTable.get(2184))) {
					editor.putBoolean(StringTable.get(2185), neverAskAgainChecked);
				}
			}
			editor.commit();

		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// Runs the permission check first. While a prompt is shown nothing else happens, and the
		// next resume, such as after the system prompt closes, checks again. After that, a return
		// from the scanner starts NotificationTask only for a push intent, and an existing page is
		// redrawn unless a data URI arrived. Every other case starts NotificationTask.
		ErrorReporter.log(this, StringTable.get(2187));
		super.onResume();
		try {
			// Check if any mandatory permissions are missing before trying to tackle notifications.
			if (!checkRequiredPermissions()) {
				// Active notifications are collected only on a fresh start: not after the
				// background broadcast, not on return from the scanner and not for a push intent.
				if (!returningFromBackground && !qrScanPending && !PushRegistration.isValidIntent(launchIntent)) {
					cancelActiveNotifications();
				}
				if (qrScanPending) {
					qrScanPending = false;
					if (PushRegistration.isValidIntent(launchIntent)) {
						startNotificationTask();
					}
				} else if (currentSession != null && !PushRegistration.isValidIntent(launchIntent)) {
					if (launchIntent != null && launchIntent.getDataString() != null && !launchIntent.getDataString().isEmpty()) {
						startNotificationTask();
					} else {
						showPage(currentSession);
					}
				} else {
					startNotificationTask();
				}
			}
		} catch (NotificationSDKClientException e) {

		} catch (Exception e) {
			ErrorReporter.showErrorDialog(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// StateStore is flushed before the platform saves instance state.
		StateStore.flush();
		super.onSaveInstanceState(outState);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		ErrorReporter.log(this, StringTable.get(2188));
		super.onStop();
		if (wasFocusedOnPause) {
			// Reset before the check, so a later resume collects active notifications again.
			returningFromBackground = false;
			checkExitOnStop();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onUserInteraction()
	 */
	@Override
	public void onUserInteraction() {
		try {
			super.onUserInteraction();
			AppManager.onUserActivity();
		} catch (Exception e) {
			ErrorReporter.showErrorDialog(e);
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		returningFromBackground = false;
	}

	@Override
	public void setScreenState(int screenType) {
		this.screenState = screenType;
	}

	/**
	 * The flow keeps the user on the current screen: it is drawn afresh.
	 */
	@Override
	public void continueFlow() {
		if (currentSession != null) {
			showPage(currentSession);
		}
	}

	/**
	 * The flow leaves the app's screen for the one the user came from; leaving the app then runs
	 * the same exit check as any other stop.
	 */
	@Override
	public void goBack() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				moveTaskToBack(true);
			}
		});
	}

	/**
	 * Runs the start-up work off the UI thread. A push intent goes through
	 * handleNotificationIntent; any other intent first attaches the activity at screen 0. idle is
	 * set true at the end, even after a caught exception.
	 */
	private class NotificationTask extends AsyncTask<Intent, Void, Void> {
		@Override
		protected Void doInBackground(Intent... params) {

			try {
				Intent intent = params[0];
				if (PushRegistration.isValidIntent(intent)) {
					handleNotificationIntent(intent);
				} else {
					DigipassActivity.this.screenState = 0;
					AppManager.getInstance().attachActivity(DigipassActivity.this);
					String actionUri = intent == null ? null : intent.getDataString();
					// Dispatch the data URI if there is one, otherwise start the default flow
					if (!CryptoUtil.isNullOrEmpty(actionUri)) {
						ActionDispatcher.dispatch(actionUri);
					} else {
						AppManager.getInstance().performAction(18);
					}
				}
			} catch (NotificationSDKClientException e) {

			} catch (Exception e) {
				ErrorReporter.showErrorDialog(e);
			}
			idle = true;
			return null;
		}

	}

	/**
	 * Polls the shared ProgressTimer every progressDelayMs on the main handler and copies the
	 * value into the bar. Once the bar's value is at or below progressDelayMs (50 by default), it
	 * performs action 29 and stops rescheduling. clearScreen removes any pending run.
	 */
	private class ProgressUpdater implements Runnable {
		@Override
		public void run() {
			try {
				int progress = (int) ProgressTimer.getInstance().getProgress();
				progressBar.setProgress(progress);
				if (progressBar.getProgress() <= progressDelayMs) {
					AppManager.getInstance().performAction(29);
				} else {
					handler.postDelayed(this, progressDelayMs);
				}
			} catch (Exception e) {
				ErrorReporter.showErrorDialog(e);
			}
		}
	}

	/**
	 * Reacts to two broadcast actions. The first marks the activity as returning from background
	 * and runs the exit check, the second is only logged, and other actions do nothing.
	 */
	public class DigipassReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ErrorReporter.log(this, StringTable.get(289));
			if (intent.getAction().equals(StringTable.get(290))) {
				DigipassActivity.this.returningFromBackground = true;
				ErrorReporter.log(this, StringTable.get(291));
				checkExitOnStop();
			} else if (intent.getAction().equals(StringTable.get(292))) {
				ErrorReporter.log(this, StringTable.get(293));
			}
		}
	}
}
