/*
 * Drives the passenger screens under Robolectric. setUp clears the stores, opens MoreActivity and
 * follows its contact entry to CustomerListAct, and each test keeps that list controller. Edit
 * screens are built from the intent the list last started, then filled and committed through
 * helpers. The list is paused and resumed so it shows what was saved in TicketStore, and outcomes
 * are read from toasts, dialogs and whether a screen is finishing.
 */
package com.dorrabex.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrabex.ticket.activity.CustomerEditAct;
import com.dorrabex.ticket.activity.CustomerListAct;
import com.dorrabex.ticket.activity.MoreActivity;
import com.dorrabex.ticket.data.store.TicketStore;
import com.dorrabex.ticket.model.Customer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Passengers: add (with the phone and ID card checks), edit and delete, from the list 更多 opens. */
@RunWith(RobolectricTestRunner.class)
public class PassengerTest {
	/**
	 * Controller for the list screen, kept so tests can pause and resume it after an edit screen
	 * ends and then read its views again.
	 */
	private ActivityController<CustomerListAct> list;

	@Before
	public void setUp() throws Exception {
		// Clearing the stores first makes each test start with no passengers, which the empty-list
		// checks and add() both depend on.
		TestSupport.resetStores();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.ctv_contact).performClick();
		// The list is built from the intent the contact click started, so it gets whatever extras
		// that click set.
		list = Robolectric.buildActivity(CustomerListAct.class, shadowOf(more).getNextStartedActivity()).setup();
	}

	@Test
	public void addRefusesABadPhoneOrIdCardThenListsThePassenger() {
		// With cleared stores, the empty-list hint shows before anything is added.
		assertEquals(View.VISIBLE, list.get().findViewById(R.id.tv_noContent).getVisibility());
		list.get().findViewById(R.id.iv_rightIcon2).performClick();
		CustomerEditAct edit = openEdit();

		// Three tries on one edit screen. The first phone has 10 digits against the 11 accepted
		// later. The second ID card differs from the accepted one only by 0230 where 0101 stands.
		// The screen stays open until every check passes.
		fill(edit, "张三", "1380013800", "440101199001011234");
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		fill(edit, "张三", "13800138000", "440101199002301234");
		assertEquals("请输入正确的身份证号！", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		fill(edit, "张三", "13800138000", "440101199001011234");
		assertEquals("添加联系人成功！", ShadowToast.getTextOfLatestToast());
		// Only the accepted add finishes the edit screen.
		assertTrue(edit.isFinishing());

		// The edit screen ran under its own controller, so the list is cycled through pause and
		// resume to show the stored passenger; without this the empty hint would still be visible.
		list.pause().resume();
		assertEquals(View.GONE, list.get().findViewById(R.id.tv_noContent).getVisibility());
		// row() joins name, phone and ID card with single spaces.
		assertEquals("张三 13800138000 440101199001011234", row(0));
	}

	@Test
	public void editReplacesThePassengerAndTheLatestOne() {
		Customer saved = add("李四", "13900139000", "440101198505051234");
		// The order screen keeps the passenger picked last.
		TicketStore.saveCustomer(list.get(), saved);
		list.pause().resume();
		clickRow(0);
		CustomerEditAct edit = openEdit();
		assertEquals("李四", ((EditText) edit.findViewById(R.id.et_custName)).getText().toString());

		// Same name and ID card with a new phone, so the row count and the latest passenger below
		// show whether the edit replaced the entry.
		fill(edit, "李四", "13900139001", "440101198505051234");
		assertEquals("更新联系人成功！", ShadowToast.getTextOfLatestToast());
		list.pause().resume();
		assertEquals("李四 13900139001 440101198505051234", row(0));
		// A single row proves the edit replaced the passenger instead of adding a second one.
		assertEquals(1, list.get().<ListView>findViewById(android.R.id.list).getAdapter().getCount());
		// The passenger saved as latest before the edit must carry the new phone afterwards.
		assertEquals("13900139001", TicketStore.getLatestCustomer(list.get()).phone);
	}

	@Test
	public void deleteAsksThenRemovesThePassenger() {
		add("王五", "13700137000", "440101197007071234");
		list.pause().resume();
		clickRow(0);
		CustomerEditAct edit = openEdit();

		// The edit screen's first right icon starts the delete, which asks before removing.
		edit.findViewById(R.id.iv_rightIcon1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除该取票人吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs work posted by the dialog's button before the screen's state
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(edit.isFinishing());

		list.pause().resume();
		assertEquals(View.VISIBLE, list.get().findViewById(R.id.tv_noContent).getVisibility());
		assertTrue(TicketStore.getCustomers(list.get()).isEmpty());
	}

	@Test
	public void passengerBornInThe1890sIsAdded() {
		// The ID card's date digits read 18950101, a birth year in the 1890s.
		add("赵六", "13600136000", "440101189501011234");
		assertEquals("添加联系人成功！", ShadowToast.getTextOfLatestToast());
	}

	/** Adds a passenger through the add screen, as the list's add icon does. */
	private Customer add(String name, String phone, String idCard) {
		list.get().findViewById(R.id.iv_rightIcon2).performClick();
		fill(openEdit(), name, phone, idCard);
		// get(0) is the new passenger only because setUp left the store empty and each test adds
		// one passenger at most.
		return TicketStore.getCustomers(list.get()).get(0);
	}

	private CustomerEditAct openEdit() {
		// getNextStartedActivity consumes the intent, so each call takes the screen started by the
		// latest click, and a second call with no click between finds none.
		Intent intent = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(CustomerEditAct.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CustomerEditAct.class, intent).setup().get();
	}

	private static void fill(CustomerEditAct edit, String name, String phone, String idCard) {
		((EditText) edit.findViewById(R.id.et_custName)).setText(name);
		((EditText) edit.findViewById(R.id.et_custTel)).setText(phone);
		((EditText) edit.findViewById(R.id.et_custID)).setText(idCard);
		// Commit runs the screen's checks; callers read the result from the latest toast and from
		// whether the screen is finishing.
		edit.findViewById(R.id.btn_commit).performClick();
	}

	private void clickRow(int position) {
		ListView listView = list.get().findViewById(android.R.id.list);
		// No row view is passed, and the position doubles as the item id.
		listView.performItemClick(null, position, position);
	}

	private String row(int position) {
		ListView listView = list.get().findViewById(android.R.id.list);
		// With no view to reuse, the adapter builds a fresh row from its current data.
		View row = listView.getAdapter().getView(position, null, listView);
		return ((TextView) row.findViewById(R.id.tv_custName)).getText() + " "
				+ ((TextView) row.findViewById(R.id.tv_custTel)).getText() + " "
				+ ((TextView) row.findViewById(R.id.tv_custID)).getText();
	}
}
