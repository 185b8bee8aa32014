/*
 * Checks that the order parsers read the open order list, an order detail, the preview list, a
 * praise answer, a bond payment answer and the engineer's own orders with their states, countdowns
 * and ratings. ORDER is one set of order fields: it is used as a list element for the list answers
 * and as the whole body for the detail answer. Every parser must also return its own response type
 * for the common refusal.
 */
package com.elvifen.engineer.parse;

import static com.elvifen.engineer.parse.Answers.assertRefused;
import static com.elvifen.engineer.parse.Answers.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.elvifen.engineer.bean.FourOrderBean;
import com.elvifen.engineer.bean.OrderBean;
import com.elvifen.engineer.response.GetFourOrderListRes;
import com.elvifen.engineer.response.GetHomeIndexRes;
import com.elvifen.engineer.response.GetOrderDetailResponse;
import com.elvifen.engineer.response.GetPayBondRes;
import com.elvifen.engineer.response.GetPreviewOrderListRes;
import com.elvifen.engineer.response.PraiseUserResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** index, demandDetail, attentionIndex, getOrderList, praiseUser, toAliPay. */
@RunWith(RobolectricTestRunner.class)
public class ParseOrdersTest {

	/**
	 * Here orderId is numeric (701), and the tests expect the string "701".
	 */
	private static final String ORDER = "'orderId':701,'userId':'u9','userPhone':'13800000009','nickname':'王先生',"
			+ "'headImage':'http://h/1.png','opinionNum':3,'dealNum':2,'province':'广东','city':'深圳市','area':'南山区',"
			+ "'price':300,'countdown':3600000,'tags':'网络,布线','description':'机房布线','image1':'http://h/i1.png',"
			+ "'isPraise':1,'praiseNum':5";
	/**
	 * The Robolectric application context, passed to every parser.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void openOrdersBecomeOrderBeans() {
		// The list answer carries its total, dataSize, next to the rows.
		GetHomeIndexRes home = (GetHomeIndexRes) ok(new HomeIndexparser(ctx),
				"'dataSize':21,'isNewMsg':1,'orderList':[{" + ORDER + "}]");
		OrderBean o = home.getOrderList().get(0);
		assertEquals(21, home.getDataSize());
		assertEquals("701", o.getOrderId());
		assertEquals("u9", o.getUserId());
		// A countdown of 3600000 is read as a long.
		assertEquals(3600000L, o.getCountdown());
		assertEquals("深圳市南山区", o.getCity() + o.getArea());
		assertEquals(5, o.getPraiseNum());
		// ORDER has no bidding field, and isBidding is expected to be false.
		assertFalse(o.isBidding());

		// The detail parser reads the same fields from the top level of the body, not from a list.
		OrderBean detail = ((GetOrderDetailResponse) ok(new OrderDetailParser(ctx), ORDER)).getOrderBean();
		assertEquals("网络,布线", detail.getTags());
		assertEquals("http://h/i1.png", detail.getImage1());
		assertEquals(300, detail.getPrice());

		GetPreviewOrderListRes preview = (GetPreviewOrderListRes) ok(new PreviewOrderParser(ctx),
				"'dataSize':1,'orderList':[{" + ORDER + "}]");
		assertEquals("王先生", preview.getOrderList().get(0).getNickname());

		assertEquals("u9", ((PraiseUserResponse) ok(new PraiseUserParser(ctx), "'userId':'u9'")).getUserId());
		assertEquals("PAY1", ((GetPayBondRes) ok(new PayBondParser(ctx), "'orderId':'PAY1'")).getOrderId());
	}

	@Test
	public void myOrdersCarryStatusCountdownsAndRatings() {
		// The first order is a bidding order with queue, bid and payment fields. The second is a
		// delivered order and omits most of the first one's fields.
		GetFourOrderListRes res = (GetFourOrderListRes) ok(new FourOrderListParser(ctx), "'dataSize':2,'orderList':["
				+ "{'orderId':'a','orderTime':'2024-05-01 10:00','status':2,'description':'d','price':200,'nickname':'n',"
				+ "'headImage':'','countdown':0,'bidMaxNum':5,'bidNum':3,'queuesTotal':2,'queuePosition':1,'confirmPrice':180,"
				+ "'payCountdown':90000,'userPhone':'13800000001'},"
				+ "{'orderId':'b','orderTime':'t','status':4,'waitCheckCountdown':7200000,'checkFinishTime':'2024-05-02 09:00',"
				+ "'agencyCostRate':10,'guerdon':150,'userEvaluation':1,'userComment':'好','refundReason':'r'}]");
		FourOrderBean bidding = res.getOrderList().get(0), delivered = res.getOrderList().get(1);
		assertEquals(2, bidding.getStatus());
		assertEquals(180, bidding.getConfirmPrice());
		assertEquals(90000L, bidding.getPayCountdown());
		// Bid count and maximum are read separately; joined as count/max they give 3/5.
		assertEquals("3/5", bidding.getBidNum() + "/" + bidding.getBidMaxNum());
		// The wait-for-check countdown and the agency cost rate come only on the second order.
		assertEquals(7200000L, delivered.getWaitCheckCountdown());
		assertEquals(10, delivered.getAgencyCostRate());
		assertEquals(1, delivered.getUserEvaluation());
		assertEquals("2024-05-02 09:00", delivered.getCheckFinishTime());
	}

	@Test
	public void resultZeroIsTheRefusal() {
		// A refusal must still come back as each parser's own response type.
		assertRefused(new HomeIndexparser(ctx), GetHomeIndexRes.class);
		assertRefused(new OrderDetailParser(ctx), GetOrderDetailResponse.class);
		assertRefused(new PreviewOrderParser(ctx), GetPreviewOrderListRes.class);
		assertRefused(new FourOrderListParser(ctx), GetFourOrderListRes.class);
		assertRefused(new PraiseUserParser(ctx), PraiseUserResponse.class);
		assertRefused(new PayBondParser(ctx), GetPayBondRes.class);
	}
}
