package auth;

import app.auth.ConfigSource;

import com.cyvevex.dp4mobile.common.utils.AbstractStaticProperties;

//****************************************************************************
// The server the app is built for, from the static properties: its address
// (server.host) and which of the known servers it is (server.environment:
// 0 production, 1 backup, 2 API, 3 staging).
//****************************************************************************
public class StaticModule extends ConfigSource
{
@Override
public String getHost()
{
    return AbstractStaticProperties.getProperty("server.host");
}

@Override
public int getEnvironment()
{
    return Integer.parseInt(AbstractStaticProperties.getProperty("server.environment"));
}

public static void install()
{
    ConfigSource.instance = new StaticModule();
}
}
