/*
 * Shows everything the program prints in a Swing window while still printing it to the original
 * console. initializeIO replaces System.out and System.err with streams that copy each write both
 * to one shared pipe and to the stream they replace. A background thread reads lines from the far
 * end of the pipe and appends them to a read-only text area, then scrolls to the end. The
 * constructor calls initializeIO before initializeUI, so output is captured from construction
 * onward. The Close button ends the whole JVM.
 */
package tomcat;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class OutputWindow extends JFrame {
    private static final long serialVersionUID = 8498422628486896703L;
    /**
     * The pipe's reading end; only the background thread reads it.
     */
    private BufferedReader in;

    private JPanel panel = new JPanel();
    private JTextArea text = new JTextArea();
    private JScrollPane scroll = new JScrollPane(this.text);
    private JPanel buttonPanel = new JPanel();
    private JButton closeButton = new JButton("Close");

    public OutputWindow() throws IOException {
        initializeIO();
        initializeUI();
    }

    // Redirects System.out and System.err into a pipe whose lines are appended to the text area
    private void initializeIO() throws IOException {
        PipedOutputStream pipe = new PipedOutputStream();
        // Both wrappers share one pipe, so standard output and standard error lines appear
        // interleaved in the window in the order they were written.
        OutputStream splitOut = new SplitOutputStream(pipe, System.out);
        OutputStream splitErr = new SplitOutputStream(pipe, System.err);
        // With autoflush on, each println is flushed at once to both the pipe and the console.
        System.setOut(new PrintStream(splitOut, true));
        System.setErr(new PrintStream(splitErr, true));
        // The piped input has a fixed buffer, so writers block when it is full until the reader
        // thread drains it.
        this.in = new BufferedReader(new InputStreamReader(new PipedInputStream(pipe)));
        new Thread() {

            @Override
            public void run() {
                while (true) {
                    try {
                        // readLine blocks until a whole line arrives and strips its terminator, so
                        // the newline is added back here.
                        OutputWindow.this.text.append(OutputWindow.this.in.readLine() + "\n");
                        // Moving the caret to the end of the text keeps the newest line in view.
                        OutputWindow.this.text.setCaretPosition(OutputWindow.this.text.getText().length());
                    } catch (IOException ex) {
                        // The pipe reports a broken pipe once the last thread that wrote to it has
                        // ended; it works again when another thread writes, so the reader waits and
                        // reads on instead of ending, which would make every later write fail.
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // An interrupt during the retry wait is the only way this reader
                            // thread ends.
                            return;
                        }
                    }
                }
            }
        }.start();
    }

    private void initializeUI() {
        this.getContentPane().add(this.panel);
        this.panel.setLayout(new BorderLayout());
        this.panel.add(this.scroll, BorderLayout.CENTER);
        this.panel.add(this.buttonPanel, BorderLayout.SOUTH);
        this.buttonPanel.add(this.closeButton);

        this.closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Ends the whole JVM, including any server running in it, not just this window.
                System.exit(0);
            }
        });

        this.text.setEditable(false);

        // pack() sizes the frame around this 500×300 preferred panel size.
        this.panel.setPreferredSize(new Dimension(500, 300));
        this.pack();
    }

    public static void main(String[] args) throws Exception {
        OutputWindow o = new OutputWindow();
        o.setVisible(true);
        for (int i = 0; i < 50; i++) {
            System.out.println("Test " + i);
            Thread.sleep(100);
            if (i % 5 == 0) {
                Thread.sleep(6000);
            }
        }
    }
    

    /**
     * Sends each call first to stream1, then to stream2, locking on each stream object so that
     * writers sharing the pipe do not interleave within a single call. If stream1 throws, stream2
     * is not written.
     */
    public class SplitOutputStream extends OutputStream {

        private OutputStream stream1;
        private OutputStream stream2;

        public SplitOutputStream(OutputStream stream1, OutputStream stream2) {
            this.stream1 = stream1;
            this.stream2 = stream2;
        }

        @Override
        public void write(int b) throws IOException {
            synchronized (this.stream1) {
                this.stream1.write(b);
            }
            synchronized (this.stream2) {
                this.stream2.write(b);
            }
        }

        @Override
        public void write(byte[] b) throws IOException {
            synchronized (this.stream1) {
                this.stream1.write(b);
            }
            synchronized (this.stream2) {
                this.stream2.write(b);
            }
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            synchronized (this.stream1) {
                this.stream1.write(b, off, len);
            }
            synchronized (this.stream2) {
                this.stream2.write(b, off, len);
            }
        }

        @Override
        public void flush() throws IOException {
            synchronized (this.stream1) {
                this.stream1.flush();
            }
            synchronized (this.stream2) {
                this.stream2.flush();
            }
        }

        @Override
        public void close() throws IOException {
            // Closing also closes the second wrapped stream, which in this window is the original
            // console stream.
            synchronized (this.stream1) {
                this.stream1.close();
            }
            synchronized (this.stream2) {
                this.stream2.close();
            }
        }
    }

}
