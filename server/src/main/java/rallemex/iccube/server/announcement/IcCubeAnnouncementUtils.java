package rallemex.iccube.server.announcement;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;

import org.jetbrains.annotations.Nullable;

/**
 * Static helpers only; abstract so that it is not instantiated.
 */
public abstract class IcCubeAnnouncementUtils {

    /**
     * The system announcement every reply carries; null when none is set (a blank one counts as none).
     */
    @Nullable
    public static String getAnnouncement(OlapRuntimeContext context) {
        String announcement = context.getRuntime().getSystemAnnouncement();
        return CdStringUtils.isNullOrBlank(announcement) ? null : announcement;
    }
}
