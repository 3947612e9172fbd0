/*
 * Keeps one Fund per app process on the Application object so screens can share it; it stays null
 * until setFund is called.
 */
package jalriren.jetoon.Lib;

import android.app.Application;

import jalriren.jetoon.Entities.Fund;

public class JetoonApplication extends Application {

    private Fund mFund;

    public Fund getFund() {
        return mFund;
    }

    public void setFund(Fund fund) {
        this.mFund = fund;
    }

}
