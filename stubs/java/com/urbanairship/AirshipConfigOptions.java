// Stand-in for the Urban Airship push client library (its old client API is not served, and the
// push service can't be reached here): the options that the app sets before take-off.
package com.urbanairship;

public class AirshipConfigOptions
{
    public String transport;
    public String gcmSender;
    public int developmentLogLevel;
    public int productionLogLevel;
    public boolean analyticsEnabled;
    public boolean inProduction;
    public String developmentAppKey;
    public String developmentAppSecret;
    public String productionAppKey;
    public String productionAppSecret;
}
