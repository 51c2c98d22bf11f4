/*
 * Base class for every test here. Before each test it clears the importer's preferences node, so
 * that saved connection settings do not carry over, and after each test it stops the server if one
 * was started. startStandIn runs the server in-process over the per-test temporary directory.
 * saveConnection, write and child are shared helpers.
 */
package com.mibero.assetvault;

import com.mibero.assetvault.model.AssetVaultImportModel;
import com.mibero.assetvault.model.ImportObjectTreeNode;
import com.mibero.assetvault.standin.AssetVaultStandIn;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the AssetVault stand-in in-process with the categories Photos, Photos/Beach and Video,
 * and keeps each test's settings apart.
 */
public abstract class StandInTestSupport {
  /**
   * JUnit provides a fresh directory for each test.
   */
  @TempDir
  protected Path myTemp;
  protected AssetVaultStandIn myStandIn;

  @BeforeEach
  void clearPreferences() throws Exception {
    // The connection settings and the password saved with Auto-Login live in this node, so
    // clearing it keeps one test's login from reaching the next.
    Preferences.userNodeForPackage(AssetVaultImporter.class).clear();
  }

  @AfterEach
  void stopStandIn() {
    // Stays null for tests that never start a server.
    if (myStandIn != null) {
      myStandIn.stop();
    }
  }

  protected void startStandIn(boolean hasCategoryAdminRole) throws IOException {
    // Login admin with password PASSWORD, metadata entries Caption and Keywords, and the
    // categories Photos, Beach nested under Photos, and Video.
    myStandIn = new AssetVaultStandIn("admin", "PASSWORD", hasCategoryAdminRole, myTemp.resolve("vault").toFile(),
        "IPTC:Caption,IPTC:Keywords", "Photos", "Photos/Beach", "Video");
    myStandIn.start(0);
  }

  protected void saveConnection(AssetVaultImportModel model, String password, boolean autoLogin) {
    model.setServerUrl(myStandIn.getUrl());
    model.setLoginName("admin");
    model.setPassword(password);
    model.setAutoLogin(autoLogin);
  }

  protected static void write(Path file, int size) throws IOException {
    // Writes a file of size zero bytes, so only its length matters.
    Files.write(file, new byte[size]);
  }

  protected static ImportObjectTreeNode child(ImportObjectTreeNode parent, String name) throws IOException {
    // Returns the first child node with that name; a missing name fails with an AssertionError
    // naming both the child and the parent.
    for (ImportObjectTreeNode child : (List<ImportObjectTreeNode>)parent.getChildrenTreeNodes()) {
      if (child.getImportObject().getName().equals(name)) {
        return child;
      }
    }
    throw new AssertionError("No " + name + " in " + parent.getImportObject().getName());
  }
}
