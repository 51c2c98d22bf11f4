/*
 * Runs AssetVaultProtocol.main with the server URL and captures System.out, to check that it
 * prints the top-level categories in order.
 */
package com.mibero.assetvault;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class AssetVaultProtocolTest extends StandInTestSupport {

  @Test
  void mainPrintsTheTopLevelCategoriesOfTheServerGiven() throws Exception {
    startStandIn(true);
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      AssetVaultProtocol.main(new String[] {myStandIn.getUrl()});
    } finally {
      // Restored in finally, so a failing call does not leave System.out redirected for later
      // tests.
      System.setOut(out);
    }
    assertEquals("AssetVaultProtocol.main: [Photos, Video]", printed.toString().trim());
  }
}
