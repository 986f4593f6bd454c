// Stand-in for the SmartFoxServer 2X client and its server (not served, not rebuilt).
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public class ExtensionRequest
{
    public final String extCmd;
    public final ISFSObject params;

    public ExtensionRequest(String extCmd, ISFSObject params)
    {
        this.extCmd = extCmd;
        this.params = params;
    }
}
