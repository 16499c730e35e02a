/*
 * Builds a canned HTTP 200 response whose body carries a token seed and a token id, and tests an
 * app id against one fixed value.
 */
package app.util;

import kotlin.jvm.internal.Intrinsics;

import http.ResponseMsg;

public final class FakeTokenResponses {
    public static final FakeTokenResponses INSTANCE = new FakeTokenResponses();

    private FakeTokenResponses() {
    }

    public static final ResponseMsg fakeTokenResponse() {
        ResponseMsg response = new ResponseMsg();
        response.body = "{\n    result: {\n        token_seed: \"%31%32%33\",\n        token_id: \"token id\"\n    }\n}";
        response.code = 200;
        return response;
    }

    public static final boolean isMockAppId(String appId) {
        // Intrinsics.areEqual is null-safe, so a null app id yields false rather than throwing.
        return Intrinsics.areEqual(appId, "70011605");
    }
}
