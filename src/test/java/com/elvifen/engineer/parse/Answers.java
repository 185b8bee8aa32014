/*
 * Shared helpers for the parser tests. ok() wraps the given fields in a success answer and checks
 * result 1. assertRefused() feeds the same fixed refusal to any parser and checks what comes back.
 */
package com.elvifen.engineer.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvifen.engineer.response.ResponseBase;

/** Server answers for the parser tests, written with ' for " so that they read as the JSON sent. */
class Answers {

	/** A successful answer (result 1) with these further fields. */
	static ResponseBase ok(ParserBase parser, String fields) {
		// For example, "'authId':7" becomes {"result":1,"code":0,"authId":7}. Every ' is replaced,
		// so the field values can hold no apostrophe.
		ResponseBase res = parser.parse(("{'result':1,'code':0," + fields + "}").replace('\'', '"'));
		// The parsed msg is the failure message, so a failed parse shows the parser's own text.
		assertEquals(res.getMsg(), 1, res.getResult());
		return res;
	}

	/** A refusal comes back as the parser's own response type (the screens cast it) with result, code and msg. */
	static void assertRefused(ParserBase parser, Class<? extends ResponseBase> type) {
		ResponseBase res = parser.parse("{\"result\":0,\"code\":1053,\"msg\":\"未认证\"}");
		assertTrue(type.getSimpleName(), type.isInstance(res));
		assertEquals(0, res.getResult());
		assertEquals(1053, res.getCode());
		assertEquals("未认证", res.getMsg());
	}
}
