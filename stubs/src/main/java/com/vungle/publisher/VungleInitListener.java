// Stand-in for the Vungle SDK's VungleInitListener: a plain replacement so the SDK's code runs here (see README.md).
package com.vungle.publisher;

public interface VungleInitListener {

    void onSuccess();

    void onFailure(Throwable error);
}
