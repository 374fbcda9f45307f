/*
 * Supplies KeyHolder with key settings: getSeed returns the value ConfigLookup finds for two
 * string-table entries, getIterations returns a fixed 12, and install registers a new instance as
 * KeyHolder.instance.
 */
package app.auth2;

import strings.StringTable;

import app.auth.KeyHolder;

import config.ConfigLookup;

//****************************************************************************
// Class used to supply the key settings. 
//
//****************************************************************************
public class KeyConfig extends KeyHolder 
{
@Override
protected String getSeed() 
{
	String mask1 = StringTable.get(5435);
	String mask2 = StringTable.get(5436);

	return ConfigLookup.lookup(mask1,mask2);
}

@Override
protected int getIterations() 
{
    return 12;
}

//****************************************************************************
// Install the key.
//****************************************************************************
public static void install() 
{
    KeyHolder.instance = new KeyConfig();
}
}
