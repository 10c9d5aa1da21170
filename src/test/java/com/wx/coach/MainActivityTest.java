/*
 * Opens MainActivity and checks that creating it starts MessageService. Each of its three buttons
 * must have a label and start the matching screen. The contact-us dialog's positive button must
 * place a call.
 */
package com.wx.coach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import com.wx.coach.service.MessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

	@Test
	public void launcherButtonsOpenTheirScreens() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals(MessageService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		int[] buttons = { R.id.login, R.id.register, R.id.seach_help_btn };
		Class<?>[] screens = { LoginActivity.class, RegisterActivity.class, HelpActivity.class };
		// buttons and screens are paired by index.
		for (int i = 0; i < buttons.length; i++) {
			Button button = (Button) activity.findViewById(buttons[i]);
			assertTrue(button.getText().length() > 0);
			button.performClick();
			// getNextStartedActivity removes the intent it returns, so the next pass sees only the
			// next button's start.
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		activity.findViewById(R.id.contact_us_btn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The positive button is what starts the call.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dialed number must be the customer-service line tel:4000000000.
		assertEquals("tel:4000000000", call.getDataString());
	}
}
