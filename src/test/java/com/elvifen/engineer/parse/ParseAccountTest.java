/*
 * Checks that the account parsers turn server answers into the response objects the screens read:
 * the login token, the personal center, the profile, the wallet records, a withdrawal, messages
 * and the version check. Each success body is built by Answers.ok, which adds result and code, so
 * the tests list only the feature's fields and cast to the specific response type. The last test
 * feeds every parser the common refusal, and the base parser a body that is not JSON.
 */
package com.elvifen.engineer.parse;

import static com.elvifen.engineer.parse.Answers.assertRefused;
import static com.elvifen.engineer.parse.Answers.ok;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.elvifen.engineer.bean.AccountRecordInfo;
import com.elvifen.engineer.local.UserInfo;
import com.elvifen.engineer.response.CheckVersionResponse;
import com.elvifen.engineer.response.GetAccountRecordRes;
import com.elvifen.engineer.response.GetMessagesResponse;
import com.elvifen.engineer.response.GetPersonInfoRes;
import com.elvifen.engineer.response.GetPersonalCenterRes;
import com.elvifen.engineer.response.LoginResponse;
import com.elvifen.engineer.response.WithdrawalsRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** login/register, centerIndex, changePersonInfo, getAccountRecordList, withdrawals, getMessageList, checkNewVersion. */
@RunWith(RobolectricTestRunner.class)
public class ParseAccountTest {

	/**
	 * The application context from Robolectric; every parser is built with it.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void sessionProfileAndWalletAnswersBecomeWhatTheScreensShow() {
		assertEquals("tok-1", ((LoginResponse) ok(new LoginParser(ctx), "'token':'tok-1'")).getToken());

		// The personal center answer is read into a nested UserInfo, not onto the response itself.
		UserInfo user = ((GetPersonalCenterRes) ok(new PersonCenterParser(ctx), "'nickname':'张工','headImage':'http://h/e1.png',"
				+ "'nameAuth':1,'skillAuth':2,'moneyAuth':0,'praise':9,'general':1,'poor':0,'volume':12,'amount':3400,"
				+ "'money':123456,'isNewMsg':1,'invitationCode':'INV8','engineerId':'e1'")).getUserInfo();
		assertEquals("e1", user.getEngineerId());
		// Money is read as a long.
		assertEquals(123456L, user.getMoney());
		assertEquals("INV8", user.getInvitationCode());

		GetPersonInfoRes info = (GetPersonInfoRes) ok(new PersonInfoParser(ctx), "'introduction':'i','sex':2,'jobType':1,"
				+ "'province':'广东','city':'深圳市','area':'南山区','address':'科技园','email':'a@b.cn','bankName':'张三',"
				+ "'bank':'招商银行','bankAccount':'6225880000000000'");
		assertEquals(2, info.getSex());
		assertEquals("张三", info.getBankName());
		assertEquals("6225880000000000", info.getBankAccount());

		// The records keep their order: record 0 is income with an info text, and record 1 is a
		// withdrawal with a poundage.
		GetAccountRecordRes wallet = (GetAccountRecordRes) ok(new AccountRecordParser(ctx), "'dataSize':2,'money':50000,"
				+ "'accountRecordList':[{'type':0,'createTime':'2024-05-01 10:00','createTimeLong':1714528800000,'money':30000,"
				+ "'info':'订单收入'},{'type':1,'createTime':'c','createTimeLong':1714615200000,'money':10000,'poundage':200}]");
		AccountRecordInfo withdrawal = wallet.getAccountRecordList().get(1);
		assertEquals(50000L, wallet.getMoney());
		assertEquals("订单收入", wallet.getAccountRecordList().get(0).getInfo());
		assertEquals(1, withdrawal.getType());
		// 1714615200000 is far beyond the int limit of 2147483647, so this checks that the value
		// is read as a long.
		assertEquals(1714615200000L, withdrawal.getCreateTimeLong());
		assertEquals(200L, withdrawal.getPoundage());

		WithdrawalsRes draw = (WithdrawalsRes) ok(new WithdrawalsParser(ctx),
				"'money':50000,'bankName':'张三','bank':'招商银行','bankAccount':'6225880000000000'");
		assertEquals(50000L, draw.getMoney());
		assertEquals("招商银行", draw.getBank());
	}

	@Test
	public void messagesNoticesLettersAndUpdates() {
		// The body has notices and private letters but no messageList field.
		GetMessagesResponse msgs = (GetMessagesResponse) ok(new GetMessagesParser(ctx), "'isNewMsg':0,'isNewLetter':1,'dataSize':1,"
				+ "'noticeList':[{'createTime':'c','title':'公告','content':'x','type':1,'noticeUrl':'http://h/n1'}],"
				+ "'privateLetterList':[{'createTime':'c','id':44,'nickname':'王','headImage':'','content':'<b>hi</b>'}]");
		assertEquals(1, msgs.getIsNewLetter());
		assertEquals(1, msgs.getNoticeList().get(0).getType());
		assertEquals("http://h/n1", msgs.getNoticeList().get(0).getNoticeUrl());
		// The numeric letter id 44 comes back as the string "44".
		assertEquals("44", msgs.getPrivateLetterList().get(0).getId());
		// The missing messageList still reads as an empty list, not null.
		assertEquals(0, msgs.getMessageList().size());

		CheckVersionResponse update = (CheckVersionResponse) ok(new CheckVersionParser(ctx),
				"'updateStatus':1,'serverVersionNum':9,'serverVersionShow':'3.1','url':'http://h/app.apk','des':'修复'");
		// Checks the update flag and the download url from the version check.
		assertEquals(1, update.getUpdateStatus());
		assertEquals("http://h/app.apk", update.getUrl());
	}

	@Test
	public void resultZeroIsTheRefusal() {
		// Each parser must return its own response type even for a refusal, so a cast in the
		// screens still works.
		assertRefused(new LoginParser(ctx), LoginResponse.class);
		assertRefused(new PersonCenterParser(ctx), GetPersonalCenterRes.class);
		assertRefused(new PersonInfoParser(ctx), GetPersonInfoRes.class);
		assertRefused(new AccountRecordParser(ctx), GetAccountRecordRes.class);
		assertRefused(new WithdrawalsParser(ctx), WithdrawalsRes.class);
		assertRefused(new GetMessagesParser(ctx), GetMessagesResponse.class);
		assertRefused(new CheckVersionParser(ctx), CheckVersionResponse.class);
		// A body that is not the server's JSON is a refusal too, also for the plain parser.
		assertEquals(0, new ParserBase(ctx).parse("<html>502 Bad Gateway</html>").getResult());
	}
}
