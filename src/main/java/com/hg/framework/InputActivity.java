/*
 * Shows a small form built in code: a label, a text field, an optional character counter and a
 * Done button, all prefilled from intent extras. It returns the typed text to the caller. Done,
 * the keyboard's Done action or Enter finish with accepted true. Releasing the back key in the
 * field finishes with accepted false. When a positive maximum is given, the counter shows the
 * number of code points, and any edit past the limit puts the previous text back. finishWithResult
 * sends at most one result.
 */
package com.hg.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.j_2;

import java.util.Locale;

public class InputActivity extends Activity implements TextView.OnEditorActionListener, TextWatcher
{
  
  /**
   * Keeps finishWithResult from setting a result and finishing more than once. For example, a Done
   * click and a back key could both arrive before the activity closes.
   */
  private boolean resultSent;
  private TextView counterView;
  private String   currentText;
  private int      maxCharacters;
  private EditText inputField;
  private Button   doneButton;
  
  /**
   * The result code is always RESULT_OK. Whether the input was accepted travels only in the
   * "intent_extra_accepted" extra, so callers must read that extra. The text is read from the
   * field at the moment of finishing.
   */
  private void finishWithResult(boolean accepted)
  {
    if (!this.resultSent)
    {
      this.resultSent = true;
      Intent resultIntent = new Intent();
      resultIntent.putExtra("intent_extra_text", this.inputField.getText().toString());
      resultIntent.putExtra("intent_extra_accepted", accepted);
      setResult(Activity.RESULT_OK, resultIntent);
      finish();
    }
  }
  
  private void updateCounter()
  {
    if (this.counterView == null)
    {
      return;
    }
    
    // Counts code points rather than chars, so a character outside the Basic Multilingual Plane
    // counts once. Example: "a" followed by one emoji has length 3 but gives "2 / 10" when the
    // maximum is 10.
    int numCodePoints = 0;
    if (this.currentText != null)
    {
      numCodePoints = this.currentText.codePointCount(0, this.currentText.length());
    }
    String counterText = String.format(Locale.US, "%d / %d", numCodePoints, this.maxCharacters);
    this.counterView.setText(counterText);
  }
  
  @Override
  public void afterTextChanged(Editable s)
  {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate (savedInstanceState);
    
    this.resultSent = false;
    String label = null;
    String placeholder = null;
    this.maxCharacters = 0;
    this.currentText = null;
    
    Intent intent = getIntent();
    if (intent != null)
    {
      // A missing extra or a value of 0 means no limit, which also means no counter and no text
      // watcher.
      this.maxCharacters = intent.getIntExtra("intent_extra_max_characters", 0);
      label = intent.getStringExtra("intent_extra_label");
      placeholder = intent.getStringExtra("intent_extra_placeholder");
      this.currentText = intent.getStringExtra("intent_extra_text");
    }
    
    final float density = getResources().getDisplayMetrics().density;
    // Converts 12 dp to pixels; for example, a density of 2.0 gives 24 px on each side.
    int margin = (int) (12 * density);
    
    LinearLayout parentLayout = new LinearLayout(this);
    parentLayout.setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    parentLayout.setOrientation(LinearLayout.VERTICAL);
    parentLayout.setPadding(margin, margin, margin, margin);
    
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // Uses the subclass below so the back key can end the input.
    this.inputField = new ImeAwareEditText(this);
    this.inputField.setLayoutParams(layoutParams);
    this.inputField.setOnEditorActionListener(this);
    this.inputField.setInputType(InputType.TYPE_CLASS_TEXT);
    int inputImeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE;
    // Do not set IME_FLAG_NO_ENTER_ACTION for single line fields here
    this.inputField.setImeOptions(inputImeOptions);
    if (placeholder != null)
    {
      this.inputField.setHint(placeholder);
    }
    if (this.currentText != null)
    {
      this.inputField.setText(this.currentText);
      this.inputField.setSelection(this.currentText.length());
    }
    // counterView is created only here, so its being non-null is what updateCounter and
    // onTextChanged check to know a limit applies.
    if (this.maxCharacters > 0)
    {
      this.inputField.addTextChangedListener(this);
      this.counterView = new TextView(this);
      updateCounter();
      this.counterView.setGravity(Gravity.END);
    }
    
    if (label != null && label.length() > 0)
    {
      int spacing = (int) (4 * density);
      TextView labelView = new TextView(this);
      labelView.setLayoutParams(new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      labelView.setText(label);
      labelView.setPadding(0, 0, 0, spacing);
      parentLayout.addView(labelView);
    }
    
    layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.gravity = Gravity.RIGHT;
    this.doneButton = new Button(this);
    this.doneButton.setLayoutParams(layoutParams);
    this.doneButton.setText("Done");
    this.doneButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    this.doneButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        finishWithResult(true);
      }
    });

    parentLayout.addView(this.inputField);
    // The counter only exists when a character limit is set
    if (this.counterView != null)
    {
      parentLayout.addView(this.counterView);
    }
    parentLayout.addView(this.doneButton);
    
    // requestWindowFeature must come before setContentView; Android throws if a feature is
    // requested after content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(parentLayout);
    
    // Asks for the keyboard to be shown whenever the window comes up.
    getWindow ().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
  }
  
  @Override
  public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
  {
    boolean inputFinished = false;
    // Done is checked by actionId alone. The Enter branch reads the event only when actionId is
    // IME_NULL and only reacts to key-down, so each press finishes the input once.
    if (actionId == EditorInfo.IME_ACTION_DONE)
    {
      inputFinished = true;
    }
    else if (actionId == EditorInfo.IME_NULL &&
        event.getAction() == KeyEvent.ACTION_DOWN &&
        event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
    {
      inputFinished = true;
    }
    
    if (inputFinished)
    {
      finishWithResult(true);
      return true;
    }
    return false;
  }
  
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
    Log.e("cc", "Changed: "+s);
    if (this.counterView == null)
    {
      return;
    }
    
    String nextText = s.toString();
    int numCodePoints = nextText.codePointCount(0, s.length());
    // Example with a maximum of 5: the field holds "hello", and typing "!" gives 6 code points, so
    // the field is reset to "hello". That reset calls this method again with 5 code points, which
    // passes and stores the same text. If currentText is still null, nothing is restored.
    if (numCodePoints > this.maxCharacters)
    {
      if (this.currentText != null)
      {
        // Restore the previous string
        this.inputField.setText(this.currentText);
        this.inputField.setSelection(this.currentText.length());
      }
      return;
    }
    
    this.currentText = nextText;
    updateCounter();
  }
  
  /**
   * Custom EditText class that finishes the input when the back key is released.
   */
  private class ImeAwareEditText extends j_2
  {
    public ImeAwareEditText(Context context)
    {
      super(context);
    }
  
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
      // Only the release of the back key ends the input, with accepted false, and the event is
      // consumed. All other keys are passed on to dispatchKeyEvent.
      if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
      {
        finishWithResult(false);
        return true;
      }
      
      Log.e("cc", "Pre IME");
      
      return super.dispatchKeyEvent(event);
    }
  }
}
