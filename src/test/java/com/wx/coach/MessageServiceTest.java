package com.wx.coach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.wx.coach.entity.NoticeEntity;
import com.wx.coach.service.MessageService;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

/** MessageService, as the launcher starts it, its notification and My messages. */
@RunWith(MessageServiceTest.Clock.class)
public class MessageServiceTest extends AppTest {

	/**
	 * Runs the service's own loop with a test-held clock: its Thread.sleep(60000) waits for a
	 * tick() instead of a minute (the service package is instrumented so that the call can be
	 * intercepted). Restores coach.base_url for the classes after it, as this class has its own
	 * sandbox and so its own stand-in.
	 */
	public static class Clock extends RobolectricTestRunner {
		public static final Semaphore TICKS = new Semaphore(0);
		public static final AtomicInteger SLEEPS = new AtomicInteger();
		private final String baseUrl = System.getProperty("coach.base_url");

		public Clock(Class<?> test) throws InitializationError {
			super(test);
		}

		public static void sleep(long millis) throws InterruptedException {
			if (millis != 60000) {
				Thread.sleep(millis);
				return;
			}
			SLEEPS.incrementAndGet();
			TICKS.acquire();
		}

		@Override
		protected Collection<Interceptor> findInterceptors() {
			List<Interceptor> all = new ArrayList<>(super.findInterceptors());
			all.add(new Sleep());
			return all;
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.addInstrumentedPackage("com.wx.coach.service").doNotAcquireClass(Clock.class).build();
		}

		@Override
		public void run(RunNotifier notifier) {
			super.run(notifier);
			if (baseUrl == null) {
				System.clearProperty("coach.base_url");
			} else {
				System.setProperty("coach.base_url", baseUrl);
			}
		}
	}

	/** Thread.sleep calls in instrumented code go to Clock.sleep. */
	public static class Sleep extends Interceptor {
		public Sleep() {
			super(new MethodRef(Thread.class, "sleep"));
		}

		@Override
		public Function<Object, Object> handle(MethodSignature signature) {
			return (type, self, params) -> {
				try {
					Clock.sleep((Long) params[0]);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				return null;
			};
		}

		@Override
		public MethodHandle getMethodHandle(String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
			return MethodHandles.publicLookup().findStatic(Clock.class, "sleep", type);
		}
	}

	/** Lets the service's sleeping thread wake once and waits until it sleeps again. */
	static void tick() {
		int sleeps = Clock.SLEEPS.get();
		Clock.TICKS.release();
		assertTrue(waitFor(() -> Clock.SLEEPS.get() > sleeps));
		waitFor(() -> true);
	}

	/** My messages' groups: title, then the notices' contents. */
	static String shown(MyMsgActivity activity) {
		ExpandableListAdapter groups = ((ExpandableListView) activity.findViewById(R.id.my_msg_expandableListView)).getExpandableListAdapter();
		StringBuilder out = new StringBuilder();
		for (int g = 0; g < groups.getGroupCount(); g++) {
			out.append(groups.getGroup(g)).append(':');
			for (int c = 0; c < groups.getChildrenCount(g); c++) {
				out.append(' ').append(((NoticeEntity) groups.getChild(g, c)).getContent());
			}
			out.append('\n');
		}
		return out.toString();
	}

	@Test
	public void messagesAreFetchedNotifiedAndGroupedOnce() throws InterruptedException {
		Intent start = shadowOf(Robolectric.setupActivity(MainActivity.class)).getNextStartedService();
		int sleeps = Clock.SLEEPS.get();
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class, start).create().startCommand(0, 1);
		assertTrue(waitFor(() -> Clock.SLEEPS.get() > sleeps));
		service.startCommand(0, 2); // the launcher opened again: the one polling thread goes on alone
		Thread.sleep(200);
		assertEquals(1, Clock.TICKS.getQueueLength());
		NotificationManager notifications = (NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE);
		tick(); // no login stored: no fetch
		assertEquals(0, shadowOf(notifications).size());

		PersonalCenterActivity main = loginToMainScreen();
		tick();
		assertEquals(1, shadowOf(notifications).size());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(main.getString(R.string.new_message), shadowOf(notification).getContentText());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MyMsgActivity.class.getName(), open.getComponent().getClassName());
		String expected = "培训通知: 学员李明预约了明天上午的科目二练车 学员周强预约了明天晚上的科目三练车\n"
				+ "考试通知: 学员刘洋科目二考试已通过 学员张伟科目三考试未通过，请安排补考练习\n"
				+ "其他通知: 系统将于本周日凌晨2点进行维护 您的提现申请已处理，请注意查收\n";
		assertEquals(expected, shown(Robolectric.buildActivity(MyMsgActivity.class, open).setup().get()));

		notifications.cancelAll();
		tick(); // nothing new: no second notification, no repeated messages
		assertEquals(0, shadowOf(notifications).size());

		logout(main); // then in again
		assertTrue(waitFor(() -> main.isFinishing()));
		PersonalCenterActivity again = loginToMainScreen();
		tick(); // the server handed these to the coach already
		assertEquals(0, shadowOf(notifications).size());
		clickRow(again, 4);
		Intent fromDrawer = shadowOf(again).getNextStartedActivity();
		assertEquals(expected, shown(Robolectric.buildActivity(MyMsgActivity.class, fromDrawer).setup().get()));
	}
}
