package app.auth2;

import strings.StringTable;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.SecureResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

//************************************************************************************
// Class used to read the resources from the application assets. 
//************************************************************************************
public class AssetDataSource extends SecureResourceManager 
{
//****************************************************************************
// Methods.
//****************************************************************************
private InputStream openAsset(String fileName) throws IOException 
{
    // Every asset open and listing goes through DPMobileApplication.getAssetManager().
    return DPMobileApplication.getAssetManager().open(fileName);
}

//****************************************************************************
// Lists the files of a folder that end with the given suffix.
//****************************************************************************
private List<String> listFilesBySuffix(String category, String type) throws IOException 
{
    List<String> filesByType = new ArrayList<>();
    for (String entry : DPMobileApplication.getAssetManager().list(category)) 
    {
        // The suffix match is case-sensitive, and entries are returned without the folder prefix.
        if (entry.endsWith(type)) 
        {
        	filesByType.add(entry);
        }
    }    
    
    return filesByType;
}

// Opens an asset of the second resource folder.
@Override
protected InputStream openBundleResource(String fileName) throws ControllerException 
{
    try 
    {
        // The folder entry is joined to the file name as-is, with no separator added. Any
        // exception, runtime ones included, is wrapped with its cause kept.
        return openAsset(StringTable.get(5422) + fileName);
    } 
    catch (Exception exception) 
    {
        throw new ControllerException(StringTable.get(5423), exception);
    }
}

// Opens an asset of the first resource folder.
@Override
protected InputStream openStandardResource(String fileName) throws ControllerException 
{
    try 
    {
        return openAsset(StringTable.get(5417) + fileName);
    } 
    catch (Exception exception) 
    {
        throw new ControllerException(StringTable.get(5418), exception);
    }
}

// Opens an asset of the third resource folder.
@Override
protected InputStream openAlternateResource(String fileName) throws ControllerException 
{
    try 
    {
        return openAsset(StringTable.get(5428) + fileName);
    } 
    catch (Exception exception) 
    {
        throw new ControllerException(StringTable.get(5429), exception);
    }
}

// Lists the assets of the second resource folder.
@Override
protected List<String> listBundleResources() throws ControllerException 
{
    try 
    {
        return listFilesBySuffix(StringTable.get(5424), StringTable.get(5425));
    } 
    catch (Exception exception) 
    {
        throw new ControllerException(StringTable.get(5426), exception);
    }
}

// Lists the assets of the first resource folder.
@Override
protected List<String> listStandardResources() throws ControllerException 
{
    try 
    {
        return listFilesBySuffix(StringTable.get(5419), StringTable.get(5420));
    } 
    catch (Exception exception) 
    {
        throw new ControllerException(StringTable.get(5421), exception);
    }
}

// Lists the assets of the third resource folder.
@Override
protected List<String> listAlternateResources() throws ControllerException 
{
    try 
    {
        return listFilesBySuffix(StringTable.get(5430), StringTable.get(5431));
    } 
    catch (Exception exception) 
    {
        throw new ControllerException(StringTable.get(5432), exception);
    }
}

// Returns the default language, with the country when one is set.
@Override
public String getDeviceLanguage() 
{
    String language = Locale.getDefault().getLanguage();
    String country = Locale.getDefault().getCountry();
    // An empty or one-letter country gives the language alone. For example "en" and "US" give
    // "en", then entry 5427, then "US".
    if ((country.length() > 1)) 
    {
        language = language + StringTable.get(5427) + country;
    }
    
    return language;
}

public static void install() 
{
    // The last call to install sets the instance used through SecureResourceManager.getInstance().
    SecureResourceManager.instance = new AssetDataSource();
}
}
