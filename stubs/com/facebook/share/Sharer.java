// Stand-in for com.facebook.share.Sharer (Facebook SDK): the result type of a finished share.
package com.facebook.share;

public interface Sharer {
    /**
     * Carries no post id here, unlike the SDK's Result.
     */
    class Result {
        public Result() {
        }
    }
}
