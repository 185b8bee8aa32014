/*
 * Checks that the certification parsers read the auth states, the name and skill certificates, the
 * skill list, a new skill auth id and an uploaded file url. Success bodies go through Answers.ok,
 * and every parser must also return its own response type for the common refusal.
 */
package com.elvifen.engineer.parse;

import static com.elvifen.engineer.parse.Answers.assertRefused;
import static com.elvifen.engineer.parse.Answers.ok;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.elvifen.engineer.bean.SkillAuthBean;
import com.elvifen.engineer.response.GetAddSkillAuthRes;
import com.elvifen.engineer.response.GetAuthIndexRes;
import com.elvifen.engineer.response.GetNameAuthRes;
import com.elvifen.engineer.response.GetSkillAuthListRes;
import com.elvifen.engineer.response.GetSkillAuthRes;
import com.elvifen.engineer.response.UploadImgRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** authIndex, getNameAuth, getSkillAuth, the skill list, addSkillAuth and the image upload. */
@RunWith(RobolectricTestRunner.class)
public class ParseCertificationTest {

	/**
	 * The Robolectric application context, passed to every parser.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void certificationAnswersBecomeStatesAndCertificates() {
		// The three auth states are read as plain ints.
		GetAuthIndexRes index = (GetAuthIndexRes) ok(new AuthIndexParser(ctx), "'nameAuthState':2,'skillAuthState':1,'moneyAuthState':0");
		assertEquals(2, index.getNameAuthState());
		assertEquals(1, index.getSkillAuthState());

		// The name auth answer gives the name, the id number and three image urls as flat fields.
		GetNameAuthRes name = (GetNameAuthRes) ok(new NameAuthParser(ctx), "'name':'张三','idNumber':'11010519491231002X',"
				+ "'image1':'http://h/f.png','image2':'http://h/b.png','image3':'http://h/h.png'");
		assertEquals("11010519491231002X", name.getIdNumber());
		assertEquals("http://h/h.png", name.getImage3());

		// The skill answer is read into a nested SkillAuthBean.
		SkillAuthBean skill = ((GetSkillAuthRes) ok(new SkillAuthParser(ctx),
				"'id':5,'skillName':'电工证','image1':'http://h/s1.png','image2':'http://h/s2.png'")).getSkillAuth();
		assertEquals("电工证", skill.getSkillName());
		assertEquals("http://h/s2.png", skill.getImage2());

		GetSkillAuthListRes list = (GetSkillAuthListRes) ok(new SkillAuthListParser(ctx),
				"'skillList':[{'id':5,'skillName':'电工证','state':1},{'id':6,'skillName':'网络工程师','state':2}]");
		// The numeric id 5 comes back as the string "5", while state stays an int.
		assertEquals("5", list.getSkillList().get(0).getId());
		assertEquals(2, list.getSkillList().get(1).getState());

		// The numeric authId 7 also comes back as a string.
		assertEquals("7", ((GetAddSkillAuthRes) ok(new AddSkillAuthParser(ctx), "'authId':7")).getAuthId());
		assertEquals("http://h/up/1.png", ((UploadImgRes) ok(new UploadImgParser(ctx), "'fileUrl':'http://h/up/1.png'")).getFileUrl());
	}

	@Test
	public void resultZeroIsTheRefusal() {
		// A refusal must still come back as each parser's own response type.
		assertRefused(new AuthIndexParser(ctx), GetAuthIndexRes.class);
		assertRefused(new NameAuthParser(ctx), GetNameAuthRes.class);
		assertRefused(new SkillAuthParser(ctx), GetSkillAuthRes.class);
		assertRefused(new SkillAuthListParser(ctx), GetSkillAuthListRes.class);
		assertRefused(new AddSkillAuthParser(ctx), GetAddSkillAuthRes.class);
		assertRefused(new UploadImgParser(ctx), UploadImgRes.class);
	}
}
