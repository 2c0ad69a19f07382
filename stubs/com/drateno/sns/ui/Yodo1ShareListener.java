// Stand-in for the publisher SDK's share callback.
package com.drateno.sns.ui;

public interface Yodo1ShareListener {
    void onYodo1ShareResult(int result);
}
