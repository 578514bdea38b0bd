/*
 * Records frames rendered by a ChemicalSampleDisplay into a temporary buffer file, then exports
 * them as an AVI movie through AviRec. The capture button calls startStopCreation, which opens an
 * ObjectOutputStream on the buffer and registers the dialog as render listener; frameCaptured then
 * serializes each frame's bytes and tracks timing. saveMovie builds the recorder from the recorded
 * length and frame count and starts a thread on run(), which reads the buffer back frame by frame
 * into the movie while moving the progress bar. The state field, buffer, stream and counters are
 * shared by these steps, and closeResources stops a running recording and deletes the buffer when
 * the dialog closes.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.dataio.AviRec;
import com.commonplatform.visualization.GLDisplay;
import com.welvitix.CACheException;
import com.welvitix.PrintfFormat;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.window3d.ChemicalSampleDisplay;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements RenderListener so it can receive frames while recording, and Runnable so the export
 * can run on its own thread.
 */
public class CaptureMovieDialog
    extends JDialog
    implements GLDisplay.RenderListener, Runnable
{

  /**
   * RECORDING holds while the dialog is a registered render listener with an open buffer stream;
   * STOPPED holds otherwise.
   */
  public enum State
  {
    RECORDING, STOPPED;
  }

  private static final long serialVersionUID = 1L;

  private static final Logger logger = LogManager
      .getLogger(CaptureMovieDialog.class);

  private static final String CAPTURE_LABEL = ResourceManager
      .getResource("EXPORT_CAPTURE_LABEL");

  private static final String STOP_LABEL = ResourceManager
      .getResource("BUTTON_STOP");

  private static final String CLOSE_LABEL = ResourceManager
      .getResource("BUTTON_CLOSE");

  private static final String TITLE_LABEL = ResourceManager
      .getResource("EXPORT_MOVIE_TITLE");

  private static final String CHANGE_LABEL = ResourceManager
      .getResource("SAVE_MOVIE_CHANGE");

  private static final String SGVFC_FAILED = ResourceManager
      .getResource("SAVE_MOVIE_SGVFC");

  private JFrame frame;

  /**
   * firstFrameTime is the clock time in milliseconds of a run's first frame; movieLength is the
   * milliseconds from that frame to the latest one and stays null until a second frame arrives.
   */
  private Long firstFrameTime, movieLength;

  /**
   * run() reads back exactly this many objects from the buffer, so it must match the number of
   * successful writes.
   */
  private int frameCount;

  /**
   * Sum of the frame byte array lengths, shown to the user in whole megabytes.
   */
  private long capturedBytesCount;

  private ChemicalSampleDisplay csDisplay;

  private State state;
  
  PrintfFormat  gFormatter   =  new  PrintfFormat("%.3g");

  private JButton captureButton;

  private JLabel capturedLabel;

  private JButton saveButton;

  private JButton closeButton;

  private JProgressBar exportBar;

  private JTextField locationTextField;

  /**
   * Holds the serialized frames of the latest recording; it is replaced at each new start and
   * deleted after an export or when the dialog closes.
   */
  private File buffer;

  /**
   * Open only while recording; closing it ends the buffer file so run() can read it.
   */
  private ObjectOutputStream oos;

  // sgvfc's object
  private AviRec recorder;

  /**
   * Opens the dialog without a display, so the default location and state are not set from a
   * sample; a failure to set the look and feel is ignored.
   */
  public static void main(String[] args)
  {
    SwingUtilities.invokeLater(new Runnable()
    {

      @Override
      public void run()
      {
        JFrame frame = new JFrame();
        try
        {
          UIManager.setLookAndFeel(
              "com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }
        catch (Exception e)
        {
        }
        CaptureMovieDialog inst = new CaptureMovieDialog(frame);
        inst.setVisible(true);
      }
    });
  }

  public CaptureMovieDialog(JFrame frame)
  {
    super(frame);
    this.frame = frame;
    initGUI();
  }

  public CaptureMovieDialog(JFrame frame, ChemicalSampleDisplay csDisplay)
  {
    super(frame);
    this.frame = frame;
    this.csDisplay = csDisplay;
    initGUI();
    // Starting as STOPPED makes the first capture click begin a recording.
    state = State.STOPPED;

    setLocationRelativeTo(frame);
  }

  private void initGUI()
  {
    // Init GUI
    setTitle(TITLE_LABEL);
    setModal(false);
    GridBagLayout layout = new GridBagLayout();
    getContentPane().setLayout(layout);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosing(WindowEvent e)
      {
        // Closing through the window frame also stops recording and removes the buffer, as the
        // close button does.
        closeResources();
      }
    });

    captureButton = new JButton();
    captureButton.setText(CAPTURE_LABEL);
    captureButton.addActionListener(new ActionListener()
    {

      @Override
      public void actionPerformed(ActionEvent e)
      {
        startStopCreation();
      }
    });
    getContentPane().add(captureButton,
        new GridBagConstraints(0, 0, 1, 1, 0.1, 0, 21, 2,
            new Insets(10, 10, 0, 0), 0, 0));

    capturedLabel = new JLabel(getCapturedMessage());
    getContentPane().add(capturedLabel,
        new GridBagConstraints(1, 0, 2, 1, 0.9, 0, 21, 0,
            new Insets(10, 20, 0, 0), 0, 0));

    saveButton = new JButton(ResourceManager.getResource("EXPORT_EXPORT_LABEL"));
    // Export stays disabled until a recording with more than one frame has been stopped.
    saveButton.setEnabled(false);
    saveButton.addActionListener(new ActionListener()
    {

      @Override
      public void actionPerformed(ActionEvent e)
      {
        saveMovie();
      }
    });

    getContentPane().add(saveButton,
        new GridBagConstraints(0, 1, 1, 1, 0.1, 0, 21, 2,
            new Insets(10, 10, 10, 0), 0, 0));

    exportBar = new JProgressBar(0, 100);
    getContentPane().add(exportBar,
        new GridBagConstraints(1, 1, 2, 1, 0.9, 0, 21, 2,
            new Insets(10, 20, 10, 10), 0, 0));

    // Fallback location, used only when no display is given.
    String defaultText = "C:\\movie.avi";

    // Use the sample's path as default for the avi movie
    if (csDisplay != null)
    {
      // Everything after the last dot is replaced, e.g. "C:\data\mol.x" becomes
      // "C:\data\mol.avi". A path without a dot keeps its full name.
      String path = csDisplay.getChemicalSample().getPath();
      int dotIndex = path.lastIndexOf('.');
      String basePath = dotIndex >= 0 ? path.substring(0, dotIndex) : path;
      defaultText = basePath + ".avi";

    }

    locationTextField = new JTextField(defaultText, 50);
    getContentPane().add(locationTextField,
        new GridBagConstraints(0, 2, 3, 1, 0, 0, 21, 0,
            new Insets(0, 10, 0, 10), 0, 0));

    JButton changeLocationBtn = new JButton();
    changeLocationBtn.setText(CHANGE_LABEL);
    changeLocationBtn.addActionListener(new ActionListener()
    {

      @Override
      public void actionPerformed(ActionEvent e)
      {
        changePath();
      }
    });
    getContentPane().add(changeLocationBtn,
        new GridBagConstraints(2, 3, 1, 1, 0, 0, 22, 0,
            new Insets(5, 0, 10, 10), 0, 0));

    closeButton = new JButton();
    closeButton.setText(CLOSE_LABEL);
    closeButton.addActionListener(new ActionListener()
    {

      @Override
      public void actionPerformed(ActionEvent e)
      {
        closeResources();
        dispose();
      }
    });
    getContentPane().add(closeButton,
        new GridBagConstraints(2, 4, 1, 1, 0, 0, 22, 0,
            new Insets(25, 0, 10, 10), 0, 0));
    pack();
  }

  /**
   * Integer division gives whole megabytes, so 3,000,000 bytes shows as 2.
   */
  private String getCapturedMessage()
  {
    return ResourceManager.getMessage("EXPORT_CAPTURED",
        String.valueOf(capturedBytesCount / (1024 * 1024)));
  }

  /**
   * Returns false when the user declines to overwrite or the existing file is still there after
   * deletion; an existing target is deleted now, before any capture starts.
   */
  private boolean isInputValid()
  {
    // Check whether path to movie exists and ask for overwrite
    File target = new File(locationTextField.getText());
    if (target.exists())
    {
      int reply = JOptionPane
          .showConfirmDialog(this,
              ResourceManager.getResource("EXPORT_FILE_EXISTS"), TITLE_LABEL,
              JOptionPane.YES_NO_OPTION);
      if (reply != JOptionPane.YES_OPTION)
      {
        return false;
      }
      target.delete();
      // The result of delete is checked through exists, since its return value is not used.
      if (target.exists())
      {
        JOptionPane.showMessageDialog(this,
            ResourceManager.getResource("EXPORT_CANNOT_DELETE"), TITLE_LABEL,
            JOptionPane.YES_NO_OPTION);
        return false;
      }
    }
    return true;
  }

  private void startStopCreation()
  {
    if (state == State.RECORDING)
    {
      // Marking STOPPED and removing the listener before closing the stream keeps frameCaptured
      // from writing to a closed stream.
      state = State.STOPPED;
      csDisplay.removeRenderListener(this);

      try
      {
        oos.close();
      }
      catch (IOException ioe)
      {
        logger.error("Failed to close a buffer stream", ioe);
        String message = ResourceManager.getMessage("EXPORT_CANNOT_CAPTURE",
            ioe.getMessage());
        JOptionPane.showMessageDialog(this, message, TITLE_LABEL,
            JOptionPane.INFORMATION_MESSAGE);
      }

      captureButton.setText(CAPTURE_LABEL);
      closeButton.setEnabled(true);
      // Needs at least two frames because movieLength is only set from the second frame on; with
      // one frame it would still be null when saveMovie divides it.
      saveButton.setEnabled(frameCount > 1);
      return;
    }
    if (!isInputValid())
    {
      return;
    }
    // Counters are reset so a new recording does not add to the length, frame count or size of the
    // previous one.
    firstFrameTime = null;
    movieLength = null;
    frameCount = 0;
    capturedBytesCount = 0;
    capturedLabel.setText(getCapturedMessage());
    if (buffer != null && buffer.exists())
    {
      buffer.delete(); //just clean up in case it persists from the last run
    }
    try
    {
      // The buffer is a new temporary file, so no existing user file is replaced.
      buffer = File.createTempFile("movie", null);
      // Acts as a fallback in case the buffer is not deleted earlier by closeResources or run().
      buffer.deleteOnExit();
      oos = new ObjectOutputStream(new FileOutputStream(buffer));
    }
    catch (IOException ioe)
    {
      logger.error("Failed to open a buffer stream", ioe);
      String message = ResourceManager.getMessage("EXPORT_CANNOT_CAPTURE",
          ioe.getMessage());
      JOptionPane.showMessageDialog(this, message, TITLE_LABEL,
          JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    // The state changes and the listener is added only after the stream opened, so frames never
    // arrive without a stream.
    state = State.RECORDING;

    captureButton.setText(STOP_LABEL);
    closeButton.setEnabled(false);
    csDisplay.addRenderListener(this);
  }

  /**
   * Rounds the size down so width is a multiple of 4 and height of 2, e.g. 1023x767 becomes
   * 1020x766; movieLength is turned into seconds, so 4500 ms gives 4.5. A link error while
   * creating the recorder shows a message and leaves the buttons as they were. Otherwise all
   * buttons are disabled and run() later enables capture and close again, while export stays off.
   */
  private void saveMovie()
  {
    // width divisible by 4 and height by 2
    int widthNorm = csDisplay.getWidth() - csDisplay.getWidth() % 4;
    int heightNorm = csDisplay.getHeight() - csDisplay.getHeight() % 2;

    // Create an object to save the movie by sgvfc and create avi file
    recorder = null;
    try
    {
      recorder = new AviRec(locationTextField.getText(), widthNorm, heightNorm,
    	movieLength / 1000f, frameCount);
    }
    catch (UnsatisfiedLinkError ule)
    {
      logger.error("Failed to load sgvfc", ule);
      JOptionPane.showMessageDialog(this, SGVFC_FAILED, TITLE_LABEL,
          JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    captureButton.setEnabled(false);
    saveButton.setEnabled(false);
    closeButton.setEnabled(false);
    new Thread(this, "Movie export thread").start();
  }

  @Override
  public void frameCaptured(BufferedImage frame)
  {
	
	// The first frame only sets the start time; each later one sets movieLength to the time since
	// the first, so frames at 1000, 1040 and 1080 ms give 80 ms. A failed write is logged and not
	// counted, since frameCount is raised only after writeObject returns.
	if (state != State.STOPPED)
    {
      try
      {
		if (firstFrameTime == null)
		{
		  firstFrameTime = Long.valueOf(System.currentTimeMillis());
		}
	    else
	    {
	     movieLength = Long.valueOf((System.currentTimeMillis() - firstFrameTime));
	    }
		byte []data = AviRec.getFrameData(frame);
	    oos.writeObject(data);
	    frameCount++;
	    // Clears the stream's handle table so written frames can be freed.
	    oos.reset();
		// Counts the raw frame bytes, not the size of the serialized buffer file.
		capturedBytesCount += data.length;
	    capturedLabel.setText(getCapturedMessage());
      }
      catch (IOException ioe)
      {
        logger.error("Cannot save frame", ioe);
      }
    }
  }

  /**
   * Preselects the current text as file; the text changes only when the user approves a choice.
   */
  private void changePath()
  {
    JFileChooser chooser = new JFileChooser();
    FileNameExtensionFilter filter = new FileNameExtensionFilter("AVI Movies",
        "avi");
    chooser.setFileFilter(filter);
    chooser.setSelectedFile(new File(locationTextField.getText()));
    int returnVal = chooser.showSaveDialog(this);
    if (returnVal == JFileChooser.APPROVE_OPTION)
    {
      locationTextField.setText(chooser.getSelectedFile().getAbsolutePath());
    }
  }

  private void closeResources()
  {
    // Same stop steps as startStopCreation but without button updates, since the dialog is
    // closing.
    if (state == State.RECORDING)
    {
      // first stop recording
      state = State.STOPPED;
      csDisplay.removeRenderListener(this);

      try
      {
        oos.close();
      }
      catch (IOException ioe)
      {
        logger.error("Failed to close a buffer stream on close action", ioe);
      }
    }

    // The buffer is deleted whether or not a recording was running, so a stopped but unexported
    // recording is lost on close.
    if (buffer != null)
    {
      if (buffer.exists())
      {
        buffer.delete();
      }
    }
  }

  @Override
  public void run()
  {
    // Frames are read in the order they were written, each readObject giving one byte array; the
    // inner finally calls finishMovie even when reading or writing a frame fails.
    try (ObjectInputStream ois = new ObjectInputStream(
        new FileInputStream(buffer));)
    {
      recorder.startMovie();
      try
      {
      for (int i = 0; i < frameCount; ++i)
      {
        // read the frame data
    	byte [] frameData = (byte [])ois.readObject();
    	// write the frame data
    	AviRec.writeavi(frameData, frameData.length);
        // update the progress bar
        double progressFraction = (i + 1) / (double) frameCount;

        // Percent of frames written, e.g. with 3 frames the bar shows 33, 67 and 100.
        int progress = (int) Math.round(progressFraction * 100);
        exportBar.setValue(progress);
      }
      }
      finally
      {
        // finish movie
        recorder.finishMovie();
      }
      // The dialog is disposed before the success message, so that message uses the owner frame.
      dispose();
      JOptionPane.showMessageDialog(frame, ResourceManager.getMessage(
          "EXPORT_SUCCEEDED", locationTextField.getText()), TITLE_LABEL,
          JOptionPane.INFORMATION_MESSAGE);
    }
    catch (IOException | CACheException ioe)
    {
      logger.error("Cannot save movie", ioe);
      JOptionPane.showMessageDialog(this, ResourceManager
          .getMessage("EXPORT_SAVE_FAILED", ioe.getMessage()), TITLE_LABEL,
          JOptionPane.INFORMATION_MESSAGE);
    }
    catch (ClassNotFoundException cnfe)
    {
      logger.error("Unexpected error", cnfe);
      JOptionPane.showMessageDialog(this, ResourceManager
          .getMessage("EXPORT_SAVE_FAILED", cnfe.getMessage()), TITLE_LABEL,
          JOptionPane.INFORMATION_MESSAGE);
    }
    // Runs after success or a caught failure; the buffer is then deleted, so another export needs
    // a new recording.
    captureButton.setEnabled(true);
    closeButton.setEnabled(true);
    buffer.delete();
  }
}
