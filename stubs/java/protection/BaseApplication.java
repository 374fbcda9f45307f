package protection;

import android.app.Application;

/**
 * Stand-in for the protection layer's application base class, which is not part of this source.
 * It adds nothing to the platform's Application.
 */
public class BaseApplication extends Application
{
}
