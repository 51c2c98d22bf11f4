package com.mibero.assetvault.event;

import com.mibero.assetvault.AssetVaultProtocol;

/**
 * Notifies of connection changes and finished asset imports of a protocol.
 */
public interface IAssetVaultProtocolListener {

    /**
     * Each callback receives the protocol that raised the event.
     */
    public void assetVaultConnectionChanged (AssetVaultProtocol _source);
    
    public void assetVaultAssetImportFinished (AssetVaultProtocol _source, 
                                               String _assetImportID);
}
