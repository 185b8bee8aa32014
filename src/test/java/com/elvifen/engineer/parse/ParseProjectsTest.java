/*
 * Checks that the project parsers read the showcase list with each project's engineer and fans, a
 * praise answer, the fan list, the engineer's own projects, an engineer's detail, the new project
 * ids and the categories with their tags and follow state. PROJECT and FAN are shared field sets
 * that several answers reuse, nested differently. The parsers must read the same fields wherever
 * they sit. Every parser must also return its own response type for the common refusal.
 */
package com.elvifen.engineer.parse;

import static com.elvifen.engineer.parse.Answers.assertRefused;
import static com.elvifen.engineer.parse.Answers.ok;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.elvifen.engineer.bean.FindIndexBean;
import com.elvifen.engineer.bean.IndustryBean;
import com.elvifen.engineer.bean.ProjectBean;
import com.elvifen.engineer.response.GetAddProjectRes;
import com.elvifen.engineer.response.GetAddProjectSubmitRes;
import com.elvifen.engineer.response.GetAttentionTypeRes;
import com.elvifen.engineer.response.GetEngineerDetailRes;
import com.elvifen.engineer.response.GetFansListResponse;
import com.elvifen.engineer.response.GetFindIndexResponse;
import com.elvifen.engineer.response.GetMyProjectRes;
import com.elvifen.engineer.response.PraiseResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** projectIndex, praiseProject, vermicelliList, seeEngineerDetail, myProject, addProject, addProjectSubmit, getAttentionList. */
@RunWith(RobolectricTestRunner.class)
public class ParseProjectsTest {

	/**
	 * The fields of one project, reused as a list element in the find, my-project and
	 * engineer-detail answers.
	 */
	private static final String PROJECT = "'projectId':'p1','title':'门禁系统','tags':'安防','description':'d',"
			+ "'image1':'http://h/a.png','image2':'http://h/b.png','createTime':'2024-04-01 08:00','praiseNumber':4";
	/**
	 * One fan object, used in a showcase item's fan list and in the fan list answer.
	 */
	private static final String FAN = "{'engineerId':'e2','nickname':'小李','headImage':'http://h/e2.png'}";
	/**
	 * The Robolectric application context, passed to every parser.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void showcaseProjectsBecomeBeansWithTheirFans() {
		// A showcase item joins the project fields, the owning engineer's fields and a nested fan
		// list into one FindIndexBean.
		GetFindIndexResponse find = (GetFindIndexResponse) ok(new FindIndexParser(ctx), "'dataSize':7,'projectList':[{"
				+ PROJECT + ",'engineerId':'e1','nickname':'张工','nameAuth':1,'skillAuth':0,'moneyAuth':1,'volume':12,"
				+ "'amount':3400,'praise':9,'praiseTotal':2,'isPraise':1,'vermicelliList':[" + FAN + "]}]");
		FindIndexBean b = find.getProjectList().get(0);
		assertEquals(7, find.getDataSize());
		assertEquals("p1", b.getProjectId());
		assertEquals(1, b.getNameAuth());
		assertEquals(3400, b.getAmount());
		assertEquals(1, b.getIsPraise());
		assertEquals("e2", b.getVermicelliList().get(0).getEngineerId());

		// The praise answer gives back only the praised project's id.
		assertEquals("p1", ((PraiseResponse) ok(new PraiseParser(ctx), "'projectId':'p1'")).getProjectId());
		GetFansListResponse fans = (GetFansListResponse) ok(new FansListParser(ctx), "'dataSize':1,'vermicelliList':[" + FAN + "]");
		assertEquals("小李", fans.getVermicelliList().get(0).getNickname());

		// My projects come in myProjectList, with PROJECT read into a ProjectBean.
		ProjectBean mine = ((GetMyProjectRes) ok(new MyProjectParser(ctx), "'dataSize':1,'myProjectList':[{" + PROJECT + "}]"))
				.getMyProjectList().get(0);
		assertEquals("p1", mine.getProjectId());
		assertEquals(4, mine.getPraiseNumber());
		assertEquals("http://h/b.png", mine.getImage2());
		assertEquals("2024-04-01 08:00", mine.getCreateTime());
		// A new project's id comes back as a string.
		assertEquals("p9", ((GetAddProjectSubmitRes) ok(new AddProjectSubmitParser(ctx), "'projectId':'p9'")).getProjectId());
	}

	@Test
	public void engineerDetailHoldsProfileProjectsAndDeals() {
		// The engineer's profile fields sit at the top level but are read into a separate engineer
		// object. The project and deal lists sit next to them.
		GetEngineerDetailRes res = (GetEngineerDetailRes) ok(new EngineerParser(ctx), "'dataSize':1,'nickname':'张工',"
				+ "'headImage':'http://h/e1.png','introduction':'十年经验','nameAuth':1,'skillAuth':1,'moneyAuth':0,'volume':12,"
				+ "'praise':9,'general':1,'poor':0,'projectList':[{" + PROJECT + "}],'dealList':[{'createTime':'c',"
				+ "'evaluation':2,'description':'d','tags':'安防','price':500,'finishTime':'f','userName':'王','userComment':'ok'}]");
		assertEquals("十年经验", res.getEngineer().getIntroduction());
		assertEquals(0, res.getEngineer().getMoneyAuth());
		assertEquals(9, res.getEngineer().getPraise());
		assertEquals("门禁系统", res.getProjectList().get(0).getTitle());
		// Each deal keeps its int evaluation and price next to its texts.
		assertEquals(2, res.getDealList().get(0).getEvaluation());
		assertEquals(500, res.getDealList().get(0).getPrice());
		assertEquals("ok", res.getDealList().get(0).getUserComment());
	}

	@Test
	public void categoriesCarryTheirTagsAndFollowState() {
		// One category with two tags, used in both the add-project answer and the followed list.
		String type = "'typeId':3,'typeName':'安防','tagList':[{'tagId':31,'tagName':'门禁'},{'tagId':32,'tagName':'监控'}]";
		IndustryBean add = ((GetAddProjectRes) ok(new AddProjectParser(ctx), "'typeList':[{" + type + "}]")).getTypeList().get(0);
		// The numeric typeId 3 comes back as the string "3".
		assertEquals("3", add.getTypeId());
		assertEquals("监控", add.getTagList().get(1).getTagName());
		// A followed category carries the same type and tag fields plus status and pushStatus.
		IndustryBean followed = ((GetAttentionTypeRes) ok(new AttentionTypeParser(ctx),
				"'engineerAttentionList':[{" + type + ",'status':1,'pushStatus':0}]")).getEngineerAttentionList().get(0);
		assertEquals("安防", followed.getTypeName());
		assertEquals(1, followed.getStatus());
		assertEquals(0, followed.getPushStatus());
		assertEquals(2, followed.getTagList().size());
	}

	@Test
	public void resultZeroIsTheRefusal() {
		// A refusal must still come back as each parser's own response type.
		assertRefused(new FindIndexParser(ctx), GetFindIndexResponse.class);
		assertRefused(new PraiseParser(ctx), PraiseResponse.class);
		assertRefused(new FansListParser(ctx), GetFansListResponse.class);
		assertRefused(new EngineerParser(ctx), GetEngineerDetailRes.class);
		assertRefused(new MyProjectParser(ctx), GetMyProjectRes.class);
		assertRefused(new AddProjectParser(ctx), GetAddProjectRes.class);
		assertRefused(new AddProjectSubmitParser(ctx), GetAddProjectSubmitRes.class);
		assertRefused(new AttentionTypeParser(ctx), GetAttentionTypeRes.class);
	}
}
