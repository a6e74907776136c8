package com.hg.framework;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.WindowManager;

/**
 * Helper class that forwards the activity events to the framework.
 */
public class ActivityHelper
{
  private Activity activity;
  private Intent intent;

  /**
   * Must be built with the activity whose window it controls; the system UI is hidden and the
   * listeners are installed on that window right away.
   */
  public ActivityHelper (Activity activity)
  {
    this.activity = activity;
    // Caches the starting intent; getApplicationIntent returns this value until
    // setApplicationIntent replaces it.
    this.intent = activity.getIntent ();
    // Class.forName loads and initializes AsyncTask on the constructing thread; any failure here
    // is ignored.
    try {
      Class.forName ("android.os.AsyncTask");
    }
    catch (Throwable ignore) {}

    /* Hide the system UI immediately and every time it reappears */
    hideSystemUi ();
    activity.getWindow ().getDecorView ().setOnSystemUiVisibilityChangeListener (new View.OnSystemUiVisibilityChangeListener ()
    {
      @Override
      public void onSystemUiVisibilityChange (int visibility)
      {
        // The bars count as visible as soon as the fullscreen flag is cleared from the reported
        // flags.
        boolean uiVisible = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
        if (uiVisible)
        {
          hideSystemUi ();
        }
      }
    });

    /* Pan the window instead of resizing it when the on-screen keyboard is shown. */
    activity.getWindow ().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    /* Set to control the music and other sounds with the volume keys */
    activity.setVolumeControlStream (AudioManager.STREAM_MUSIC);
  }

  /* Hide the system ui elements: Navigation bar and ActionBar */
  private void hideSystemUi ()
  {
    if (activity.getActionBar () != null)
    {
      activity.getActionBar ().hide ();
    }
    // IMMERSIVE_STICKY makes a swipe show the bars only for a moment; the LAYOUT flags keep the
    // content at full size so it does not jump when they appear.
    activity.getWindow ().getDecorView ().setSystemUiVisibility (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
  }

  /**
   * Retrieves the intent that initially started the activity
   * 
   * @return Currently associated intent, that is also the cached value of {@code Activity.getIntent()}
   * 
   */
  public Intent getApplicationIntent ()
  {
    return this.intent;
  }

  /**
   * Forwards the event to the framework
   * 
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  public void onCreate ()
  {
    PluginRegistry.onCreate();
  }

  public void onDaydreamStarted()
  {
  }

  public void onDaydreamStopped()
  {
  }

  /**
   * Forwards the event to the framework
   * 
   * @see android.app.Activity#onDestroy()
   */
  public void onDestroy ()
  {
    PluginRegistry.onDestroy();
  }

  /**
   * Forwards the event to the framework
   * 
   * @see android.app.Activity#onPause()
   */
  public void onPause ()
  {
    PluginRegistry.onPause();
  }

  /**
   * Forwards the event to the framework
   * 
   * @see android.app.Activity#onResume()
   */
  public void onResume ()
  {
    PluginRegistry.onResume();
  }

  /**
   * Forwards the event to the framework
   * 
   * @see android.app.Activity#onStart()
   */
  public void onStart ()
  {
    PluginRegistry.onStart();
  }

  /**
   * Forwards the event to the framework
   * 
   * @see android.app.Activity#onStop()
   */
  public void onStop ()
  {
    PluginRegistry.onStop();
  }

  /**
   * Hides the system UI again when the window regains focus
   * 
   * @see android.app.Activity#onWindowFocusChanged(boolean)
   */
  public void onWindowFocusChanged (boolean hasFocus)
  {
    if (hasFocus)
    {
      hideSystemUi ();
    }
  }

  public void setApplicationIntent (Intent intent)
  {
    this.intent = intent;
  }

  /**
   * Implemented in native code; the library has to be loaded before the first call, or it throws
   * UnsatisfiedLinkError.
   */
  public static native void onKeyboardInputReceived (String newValue);

}
