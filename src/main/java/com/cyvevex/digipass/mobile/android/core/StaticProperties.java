/*
 * Supplies the concrete properties source: initialize registers this class as the shared instance,
 * whose stream comes from an application asset, so DPMobileApplication must store its asset
 * manager first.
 */
package com.cyvevex.digipass.mobile.android.core;

import strings.StringTable;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.utils.AbstractStaticProperties;

import java.io.InputStream;

public class StaticProperties extends AbstractStaticProperties
{
    private static final long serialVersionUID = 8817845535138507950L;

    @Override
    protected InputStream openPropertiesStream() throws ControllerException {
        try {
            return DPMobileApplication.getAssetManager().open(StringTable.get(2404));
        }
        catch (Exception cause) {
            // Any failure, including a still-null asset manager, is rethrown as
            // ControllerException.
            throw new ControllerException(StringTable.get(2405), cause);
        }
    }

    public static void initialize() {
        AbstractStaticProperties.instance = new StaticProperties();
    }
}
