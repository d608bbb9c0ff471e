/*
 * Records, in order, each broadcast the SDK sends its analysis plugins, as one line in heard that
 * keeps only some of each call's arguments.
 */
package host;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;
import com.fensatec.user.FNRoleinfo;

import java.util.ArrayList;
import java.util.List;

/** A plugin that notes the broadcasts the SDK sends to its plugins. */
public class Broadcasts extends BaseAnalysisProvider {
    /**
     * Lines in arrival order, e.g. "onPlayerLogin 5 2 1" for level 5, zone 2 and last server 1.
     */
    public final List<String> heard = new ArrayList<>();

    public Broadcasts() {
        super(FNContext.getInstance());
        // Constructing one is enough to receive broadcasts, and each new instance is registered
        // again.
        FNContext.getInstance().getAnalysis().addAnalysisProvider(this);
    }

    @Override
    public void onAccountRequestFinished() {
        heard.add("onAccountRequestFinished");
    }

    @Override
    public void onPlayerLogin(String loginMethod, String openid, int level, int zoneid, int lastGsID, boolean isSchemaUrl) {
        // The login method and openid are not recorded, only the three numbers.
        heard.add("onPlayerLogin " + level + " " + zoneid + " " + lastGsID);
    }

    @Override
    public void onCreateRole(String openID, int roleID, String roleName) {
        heard.add("onCreateRole " + openID + " " + roleID + " " + roleName);
    }

    @Override
    public void onSelServer(FNRoleinfo roleInfo) {
        // Only the zone of the chosen role is kept.
        heard.add("onSelServer " + roleInfo.ZoneId);
    }

    @Override
    public void onPlayerLevelUp(int lvl) {
        heard.add("onPlayerLevelUp " + lvl);
    }

    @Override
    public void onGuideFinish() {
        heard.add("onGuideFinish");
    }

    @Override
    public void onReportOnlineTime(int cd) {
        heard.add("onReportOnlineTime " + cd);
    }

    @Override
    public void onLoadingComplete() {
        heard.add("onLoadingComplete");
    }

    @Override
    public void onPlayerLogout() {
        heard.add("onPlayerLogout");
    }

    @Override
    public void onPlayerRegister(String registrationMethod, String openid) {
        // The openid is dropped; only the registration method is kept.
        heard.add("onPlayerRegister " + registrationMethod);
    }
}
