package com.mibero.assetvault;

import static org.junit.jupiter.api.Assertions.fail;

import com.mibero.assetvault.dialog.AssetVaultImporterWindow;
import com.mibero.assetvault.model.AssetVaultImportModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Opens the program's main window as AssetVaultImporter.main does, on the display of the test
 * thread, and answers the dialogs that it opens.
 */
public abstract class WindowTestSupport extends StandInTestSupport {
  /**
   * This is static and never disposed, because SWT allows only one Display per thread, so every
   * test on this thread shares it.
   */
  protected static Display display;
  protected Shell myParentShell;
  protected AssetVaultImportModel myModel;
  protected AssetVaultImporterWindow myWindow;
  private final List<Runnable> myAnswers = new ArrayList<>();

  /**
   * This is set by an answer that threw, or by the watchdog. It ends both loops of pumpUntil,
   * which rethrows it.
   */
  private Throwable myFailure;

  // Closes every window of a test that hangs in a dialog nobody answers, so that the test fails.
  private final Runnable myWatchdog = () -> {
    List<String> open = new ArrayList<>();
    for (Shell shell : display.getShells()) {
      open.add(shell.getText() + " " + names(findAll(shell, Label.class, label -> true)));
    }
    myFailure = new AssertionError("A dialog was left open: " + open);
    // Disposing the parent shell also disposes the shells made under it. This lets a dialog that
    // blocks inside readAndDispatch return.
    myParentShell.dispose();
  };

  @BeforeEach
  void createDisplay() {
    if (display == null) {
      DeviceData data = new DeviceData();
      // keeps the fonts and images that are not yet disposed, with where each was made
      data.tracking = true;
      display = new Display(data);
    }
    // This is longer than the 20 s limit of pumpUntil on purpose. pumpUntil cannot time out while
    // a dialog's own event loop runs inside one of its readAndDispatch calls.
    display.timerExec(60000, myWatchdog);
  }

  @AfterEach
  void disposeWindow() throws InterruptedException {
    // A delay of -1 cancels the timer. Because the display is shared, a leftover watchdog or
    // answer would otherwise fire in a later test.
    display.timerExec(-1, myWatchdog);
    myAnswers.forEach(answer -> display.timerExec(-1, answer));
    if (myParentShell != null) {
      // lets the window finish what it still has to do, a preview that loads among it
      long end = System.currentTimeMillis() + 700;
      while (System.currentTimeMillis() < end) {
        if (!display.readAndDispatch()) {
          Thread.sleep(10);
        }
      }
      myParentShell.dispose();
    }
  }

  protected void openWindow() {
    myParentShell = new Shell(display);
    myModel = new AssetVaultImportModel();
    myWindow = new AssetVaultImporterWindow(myParentShell, myModel);
    // This makes open return at once, so the test drives the events itself through pumpUntil.
    myWindow.setBlockOnOpen(false);
    myWindow.open();
  }

  /** Opens the window and cancels the Connection Settings dialog that it opens. */
  protected void openWindowWithoutConnection() throws Throwable {
    // An array, so the lambda can set it.
    boolean[] cancelled = new boolean[1];
    whenShellOpens(shell -> "Connection Settings".equals(shell.getText()), shell -> {
      press(shell, "Cancel");
      cancelled[0] = true;
    });
    openWindow();
    pumpUntil(() -> cancelled[0]);
  }

  /** Opens the window with Auto-Login saved for the stand-in, and waits for the top-level categories. */
  protected void openConnectedWindow(boolean hasCategoryAdminRole) throws Throwable {
    startStandIn(hasCategoryAdminRole);
    saveConnection(new AssetVaultImportModel(), "PASSWORD", true);
    openWindow();
    // The 2 is the top-level categories Photos and Video. Beach lies under Photos.
    pumpUntil(() -> remoteTree().getItemCount() == 2);
  }

  /** Chooses a folder with a.txt (3 bytes), the image b.png and sub/c.txt (7 bytes), as Change Folder does. */
  protected Path chooseFolder() throws Throwable {
    Path folder = Files.createDirectories(myTemp.resolve("local"));
    write(folder.resolve("a.txt"), 3);
    BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
    Graphics2D graphics = image.createGraphics();
    graphics.setColor(Color.RED);
    graphics.fillRect(0, 0, 60, 40);
    ImageIO.write(image, "png", folder.resolve("b.png").toFile());
    write(Files.createDirectories(folder.resolve("sub")).resolve("c.txt"), 7);
    myModel.setSelectedFolder(folder.toFile());
    // the window shows the items, then their check marks
    pumpUntil(() -> localTree().getItemCount() == 3 && Arrays.stream(localTree().getItems()).allMatch(TreeItem::getChecked));
    return folder;
  }

  /** Presses New Category with Photos selected and names the new category Trip in place. */
  protected TreeItem newCategoryTripUnderPhotos() {
    select(item(remoteTree().getItems(), "Photos"));
    press(remoteTree().getParent(), "New Category");
    // The in-place editor is taken to be the first Text anywhere under the remote tree's widgets.
    Text name = find(remoteTree(), Text.class, text -> true);
    name.setText("Trip");
    pressReturn(name);
    return item(remoteTree().getItems(), "Photos");
  }

  protected Group localGroup() {
    return find(myWindow.getShell(), Group.class, group -> "Local Assets".equals(group.getText()));
  }

  protected Tree localTree() {
    return find(localGroup(), Tree.class, tree -> true);
  }

  protected Tree remoteTree() {
    Tree localTree = localTree();
    // This is the first Tree in the window other than the local one.
    return find(myWindow.getShell(), Tree.class, tree -> tree != localTree);
  }

  protected static TreeItem item(TreeItem[] items, String name) {
    for (TreeItem item : items) {
      // Only the first column is compared.
      if (name.equals(item.getText(0))) {
        return item;
      }
    }
    throw new AssertionError("No item " + name);
  }

  protected static List<String> names(TreeItem[] items) {
    List<String> names = new ArrayList<>();
    for (TreeItem item : items) {
      names.add(item.getText(0));
    }
    return names;
  }

  private static List<String> names(List<Label> labels) {
    List<String> names = new ArrayList<>();
    for (Label label : labels) {
      names.add(label.getText());
    }
    return names;
  }

  /** Expands, selects or checks an item as a click of the user does. */
  protected static void expand(TreeItem item) {
    // SWT does not send Expand for setExpanded, so the listeners are notified first, as a click
    // would do, before the item opens.
    item.getParent().notifyListeners(SWT.Expand, event(item, SWT.NONE));
    item.setExpanded(true);
  }

  protected static void select(TreeItem... items) {
    // items must not be empty and must all belong to one tree. The event names only the first
    // item.
    items[0].getParent().setSelection(items);
    items[0].getParent().notifyListeners(SWT.Selection, event(items[0], SWT.NONE));
  }

  protected static void check(TreeItem item, boolean checked) {
    item.setChecked(checked);
    // setChecked sends no event. The CHECK detail is how SWT marks a Selection that comes from the
    // check box.
    item.getParent().notifyListeners(SWT.Selection, event(item, SWT.CHECK));
  }

  protected static void pressReturn(Text text) {
    Event event = new Event();
    event.detail = SWT.TRAVERSE_RETURN;
    // This is the Traverse event that SWT sends for the Return key. Listeners see it without a key
    // code.
    text.notifyListeners(SWT.Traverse, event);
  }

  private static Event event(TreeItem item, int detail) {
    Event event = new Event();
    event.item = item;
    event.detail = detail;
    return event;
  }

  protected void runMenuAction(String menuText, String actionText) {
    for (IContributionItem menu : myWindow.getMenuBarManager().getItems()) {
      if (menu instanceof MenuManager && menuText.equals(((MenuManager)menu).getMenuText())) {
        for (IContributionItem item : ((MenuManager)menu).getItems()) {
          if (item instanceof ActionContributionItem && actionText.equals(((ActionContributionItem)item).getAction().getText())) {
            ((ActionContributionItem)item).getAction().run();
            return;
          }
        }
      }
    }
    fail("No menu item " + menuText + " > " + actionText);
  }

  /** Runs answer on the first visible shell that matches, once it opens, while the test goes on. */
  protected void whenShellOpens(Predicate<Shell> matches, Consumer<Shell> answer) {
    Runnable poll = new Runnable() {
      public void run() {
        for (Shell shell : display.getShells()) {
          // An invisible shell is skipped, so a dialog is answered only once it shows. Only the
          // first match is answered, and the poll then stops.
          if (shell.isVisible() && matches.test(shell)) {
            try {
              answer.accept(shell);
            } catch (Throwable t) {
              myFailure = t;
              // Disposing the shell lets a dialog that waits for this answer return, so pumpUntil
              // can rethrow.
              shell.dispose();
            }
            return;
          }
        }
        // This polls every 50 ms with no limit of its own. The watchdog or disposeWindow ends it.
        display.timerExec(50, this);
      }
    };
    myAnswers.add(poll);
    display.timerExec(50, poll);
  }

  protected void whenDialogOpens(String title, String button) {
    whenShellOpens(shell -> title.equals(shell.getText()), shell -> press(shell, button));
  }

  protected static void press(Composite parent, String label) {
    Button button = find(parent, Button.class, b -> label.equals(b.getText()));
    // A click toggles a check box or radio button. For a push button, SWT ignores setSelection.
    // Enabled state is not checked.
    button.setSelection(!button.getSelection());
    button.notifyListeners(SWT.Selection, new Event());
  }

  /**
   * Matches come depth-first, a control before its own children, and the first match is returned.
   */
  protected static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> matches) {
    List<T> found = findAll(parent, type, matches);
    if (found.isEmpty()) {
      fail("No " + type.getSimpleName() + " that matches in " + parent);
    }
    return found.get(0);
  }

  protected static <T extends Control> List<T> findAll(Composite parent, Class<T> type, Predicate<T> matches) {
    List<T> found = new ArrayList<>();
    for (Control child : parent.getChildren()) {
      if (type.isInstance(child) && matches.test(type.cast(child))) {
        found.add(type.cast(child));
      }
      if (child instanceof Composite) {
        found.addAll(findAll((Composite)child, type, matches));
      }
    }
    return found;
  }

  /** Dispatches events until done, as the program's event loop does, then what the window still has to do. */
  protected void pumpUntil(BooleanSupplier done) throws Throwable {
    long end = System.currentTimeMillis() + 20000;
    // myFailure is checked on every turn, so a failed answer ends the wait at once.
    while (myFailure == null && !done.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        fail("Timed out waiting for the window.");
      }
      if (!display.readAndDispatch()) {
        Thread.sleep(10);
      }
    }
    while (myFailure == null && display.readAndDispatch()) {
      // the refreshes that the last event posted
    }
    if (myFailure != null) {
      throw myFailure;
    }
  }
}
