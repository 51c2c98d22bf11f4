package com.mibero.assetvault;

import static org.junit.jupiter.api.Assertions.fail;

import com.mibero.assetvault.dialog.AssetVaultImporterWindow;
import com.mibero.assetvault.model.AssetVaultImportModel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Opens the program's main window as AssetVaultImporter.main does, on the display of the test
 * thread, and answers the dialogs that it opens.
 */
public abstract class WindowTestSupport extends StandInTestSupport {
  protected static Display display;
  protected Shell myParentShell;
  protected AssetVaultImportModel myModel;
  protected AssetVaultImporterWindow myWindow;
  private final List<Runnable> myAnswers = new ArrayList<>();

  @BeforeEach
  void createDisplay() {
    if (display == null) {
      display = new Display();
    }
  }

  @AfterEach
  void disposeWindow() {
    myAnswers.forEach(answer -> display.timerExec(-1, answer));
    if (myParentShell != null) {
      myParentShell.dispose();
    }
  }

  protected void openWindow() {
    myParentShell = new Shell(display);
    myModel = new AssetVaultImportModel();
    myWindow = new AssetVaultImporterWindow(myParentShell, myModel);
    myWindow.setBlockOnOpen(false);
    myWindow.open();
  }

  /** Runs answer on the first visible shell that matches, once it opens, while the test goes on. */
  protected void whenShellOpens(Predicate<Shell> matches, Consumer<Shell> answer) {
    Runnable poll = new Runnable() {
      public void run() {
        for (Shell shell : display.getShells()) {
          if (shell.isVisible() && matches.test(shell)) {
            answer.accept(shell);
            return;
          }
        }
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
    button.setSelection(!button.getSelection());
    button.notifyListeners(SWT.Selection, new Event());
  }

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

  /** Dispatches events until done, as the program's event loop does. */
  protected static void pumpUntil(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        fail("Timed out waiting for the window.");
      }
      if (!display.readAndDispatch()) {
        Thread.sleep(10);
      }
    }
  }
}
