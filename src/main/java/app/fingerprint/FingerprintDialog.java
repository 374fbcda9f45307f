/*
 * Builds the fingerprint dialog entirely in code: a title row with an optional image, a message
 * line, and an action row with a cancel button and an optional fallback button, with all colors
 * and texts taken from the MessageProvider. Button clicks go to the FingerprintListener, and
 * tearing down the view calls the listener's cancel, so closing the dialog by any path stops
 * authentication. On resume the dialog closes itself if the listener is no longer authenticating.
 * showMessage writes into the view created by onCreateView, so it must only be called once that
 * view exists.
 */
package app.fingerprint;

import strings.StringTable;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Controls a dialog for fingerprint authentication.
 */
@Deprecated
public class FingerprintDialog extends DialogFragment {
  private FingerprintListener listener;
  private TextView messageView;
  private MessageProvider style;
  /**
   * Time in milliseconds of the latest showMessage call; a pending hide only acts when no newer
   * message has reset it.
   */
  private long lastShownTime = 0;

  /**
   * Creates a new fingerprint dialog with a fingerprint image and a cancel button.
   * @param listener Listener for fingerprint events
   * @param style Dialog style config
   */
  public FingerprintDialog(FingerprintListener listener, MessageProvider style) {
    this.listener = listener;
    this.style = style;
  }

  /*
   * Convert an integer representing DP to pixels.
   */
  private int dpToPx(int dp) {
    // applyDimension scales by the display density and the cast truncates, so at a density of 1.5
    // a value of 25 dp gives 37.5 and then 37 px.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
  }


  private static final int MIN_DISPLAY_TIME = 2000; //2 seconds

  public void showMessage(String message) {
    // remember when we started displaying this message
    lastShownTime = System.currentTimeMillis();
    // update the view
    messageView.setText(message);

    messageView.setContentDescription(message);
    messageView.setVisibility(View.VISIBLE);
    // Sends a focus event so accessibility services announce the new text.
    messageView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    messageView.setFocusable(true);
    messageView.setFocusableInTouchMode(true);

    // Runs from the view's message queue 100 ms later, after this call has returned and the text
    // and visibility have been set.
    messageView.postDelayed(new Runnable() {
      @Override
      public void run() {
        messageView.requestFocus();
      }
    }, 100);

    messageView.postDelayed(new Runnable() {
      @Override
      public void run() {
        // With message A shown at 0 ms and B at 1500 ms, A's check at 2000 ms sees only 500 ms
        // since B and leaves the view, while B's check at 3500 ms sees 2000 ms and hides it.
        if (System.currentTimeMillis() - lastShownTime >= MIN_DISPLAY_TIME) {
          messageView.setVisibility(View.INVISIBLE);
        }
      }
    }, MIN_DISPLAY_TIME);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps this instance, with the listener and style set only in the constructor, across
    // configuration changes of the activity.
    setRetainInstance(true);
  }

  @Override
  @SuppressLint("NewApi")
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A window feature must be requested before any content is added, so this comes first.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getDialog().setCanceledOnTouchOutside(false);

    LinearLayout container_view = new LinearLayout(getActivity());
    container_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    container_view.setOrientation(LinearLayout.VERTICAL);
    container_view.setBackgroundColor(style.getBackgroundColor());

    //container for title
    RelativeLayout title_container = new RelativeLayout(getActivity());
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.setMargins(dpToPx(24), dpToPx(12), dpToPx(24), 0);
    title_container.setLayoutParams(params);

    ImageView fingerprint_image = new ImageView(getActivity());
    // The title is placed at the end of this id through an END_OF rule.
    fingerprint_image.setId(View.generateViewId());
    if(style.isImageEnabled()) {
      Resources resources = getActivity().getResources();
      String name = style.getImageName();
      String packageName = getActivity().getPackageName();

      // getIdentifier looks the image up by name in the app's own package and returns 0 when no
      // such resource exists.
      fingerprint_image.setImageResource(resources.getIdentifier(name, StringTable.get(5488), packageName));

      int IMAGE_SIZE = dpToPx(40);
      fingerprint_image.setMaxHeight(IMAGE_SIZE);
      fingerprint_image.setMaxWidth(IMAGE_SIZE);
      fingerprint_image.setVisibility(View.VISIBLE);

      RelativeLayout.LayoutParams paramsImg =
          new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      paramsImg.setMargins(0, 0, dpToPx(20), dpToPx(20));
      paramsImg.addRule(RelativeLayout.ALIGN_PARENT_START);
      paramsImg.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      fingerprint_image.setLayoutParams(paramsImg);

      title_container.addView(fingerprint_image);
    } else {
      fingerprint_image.setVisibility(View.GONE);
    }

    //title
    TextView dialog_title = new TextView(getActivity());
    dialog_title.setTextColor(style.getTextColor());
    dialog_title.setText(style.getTitle());
    dialog_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    RelativeLayout.LayoutParams paramsTitle =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    paramsTitle.addRule(RelativeLayout.END_OF, fingerprint_image.getId());
    dialog_title.setLayoutParams(paramsTitle);

    title_container.addView(dialog_title);

    RelativeLayout actionLayout = new RelativeLayout(getActivity());
    RelativeLayout.LayoutParams actionParams =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    actionParams.setMargins(dpToPx(12), 0, dpToPx(12), dpToPx(12));
    actionLayout.setLayoutParams(actionParams);
    actionLayout.setGravity(Gravity.END);

    //cancel button
    Button cancel_button;
    RelativeLayout.LayoutParams btnParams;
    cancel_button = new Button(getActivity(), null, android.R.style.Widget_Material_Button_Borderless);
    // The fallback button is placed relative to this id, so it must be set before that rule is
    // built.
    cancel_button.setId(View.generateViewId());
    cancel_button.setTextColor(style.getTextColor());
    cancel_button.setGravity(Gravity.END);
    cancel_button.setMaxWidth(dpToPx(120));
    cancel_button.setText(style.getCancelText());
    cancel_button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    cancel_button.setTypeface(null, Typeface.BOLD);
    cancel_button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Cancel only dismisses; removing the dialog destroys its view, and onDestroyView then
        // calls the listener's cancel.
        listener.dismissDialog();
      }
    });

    btnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    btnParams.addRule(RelativeLayout.ALIGN_PARENT_END);
    btnParams.addRule(RelativeLayout.CENTER_VERTICAL);
    actionLayout.addView(cancel_button, btnParams);

    if(style.isFallbackEnabled()) {
      Button fallback_button;
      fallback_button = new Button(getActivity(), null, android.R.style.Widget_Material_Button_Borderless);
      fallback_button.setTextColor(style.getTextColor());
      fallback_button.setPaddingRelative(0, 0, dpToPx(12), 0);
      fallback_button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
      fallback_button.setTypeface(null, Typeface.BOLD);
      fallback_button.setGravity(Gravity.END);
      fallback_button.setText(style.getFallbackText());
      fallback_button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.onFallback();
        }
      });

      btnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      btnParams.addRule(RelativeLayout.ALIGN_PARENT_START);
      // Spanning from the parent's start to the cancel button keeps the fallback button from
      // overlapping it.
      btnParams.addRule(RelativeLayout.START_OF, cancel_button.getId());
      btnParams.addRule(RelativeLayout.CENTER_VERTICAL);
      actionLayout.addView(fallback_button, btnParams);
    }

    //layout for the message
    LinearLayout messageContainer = new LinearLayout(getActivity());
    // Animates the message line appearing and disappearing when showMessage changes its
    // visibility.
    messageContainer.setLayoutTransition(new LayoutTransition());
    messageContainer.setGravity(Gravity.CENTER);
    LinearLayout.LayoutParams mParams =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    mParams.setMargins(dpToPx(24), 0, dpToPx(24), 0);

    messageView = new TextView(getActivity());
    // INVISIBLE, unlike GONE, keeps the message line's space, so the dialog does not change height
    // when a message appears or hides.
    messageView.setVisibility(View.INVISIBLE);
    messageView.setTextColor(style.getMessageColor());
    messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    messageContainer.addView(messageView);

    container_view.addView(title_container);
    container_view.addView(messageContainer, mParams);
    container_view.addView(actionLayout);

    return container_view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Runs whenever the view goes away, whether through the cancel button, the listener dismissing
    // it, or the dialog being closed otherwise, so each of these paths cancels the running
    // authentication.
    listener.cancel();
  }

  @Override
  public void onResume() {
    super.onResume();
    // If authentication ended while the activity was paused, the dialog still open is closed on
    // return.
    if(!listener.isAuthenticating()) {
      listener.dismissDialog();
    }
  }
}
