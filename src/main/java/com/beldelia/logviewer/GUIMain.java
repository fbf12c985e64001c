/*
 * Swing window that shows log entries in two auto-scrolling text areas, infos above and errors
 * below, with a status label and a button that opens a local web page. log can be called from any
 * thread because it only enqueues. A background thread posts consume to the event dispatch thread
 * every 500 ms, and consume moves queued entries into the text areas and echoes them to standard
 * out or error. The constructor builds the components, passes the frame to a TrayManager for tray
 * and close handling, then starts that thread.
 */
package com.beldelia.logviewer;

import com.beldelia.common.database.SRLogEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.net.URL;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.text.DefaultCaret;

public class GUIMain extends JFrame implements Runnable,FrameBase
{
	private static final long serialVersionUID = -6485524040272091516L;

	private JTextArea txtDebugger,txtError;
	private JPanel panel;
	private LogViewer manager;

	/**
	 * Entries arrive from other threads and are drained on the event dispatch thread every 500 ms.
	 */
	private ConcurrentLinkedQueue<SRLogEntry> logs=new ConcurrentLinkedQueue<SRLogEntry>();

	private JLabel labelStatus;

	private JScrollPane scroll,scrollError;

	public GUIMain(LogViewer m)
	{
		// The title is the viewer name, including any suffix from the command-line argument.
		super(m.name);

		this.manager=m;

		System.out.println("Creating GUI");

		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			System.out.println("GUI-Unable to set LookAndFeel");
		}


		panel=new JPanel(new BorderLayout());

		this.createComponents();

		// The path is resolved against the working directory.
		this.setIconImage(Toolkit.getDefaultToolkit().getImage("www/images/tray.png"));

		// TrayManager attaches the window-close handler and, when possible, a tray icon; the
		// object itself is not kept.
		new TrayManager(this);
		
		this.add(panel, BorderLayout.CENTER);

		this.setVisible(true);
		this.setSize(700, 500);

		Thread th=new Thread(this);
		th.setName("GUIMain");
		th.start();
	}



	public LogViewer getManager(){
		return this.manager;
	}


	private void createComponents(){		
		txtDebugger=new JTextArea("");
		txtError=new JTextArea("");
		

		txtDebugger.setFont(txtDebugger.getFont().deriveFont(12F)); 
		txtError.setFont(txtError.getFont().deriveFont(12F)); 

		txtError.setForeground(Color.RED);

		// Both scroll bars are always shown, and lines don't wrap because line wrap is off by
		// default.
		scroll=new JScrollPane (txtDebugger, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollError=new JScrollPane (txtError, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

		//autoscroll both text areas
		((DefaultCaret)txtDebugger.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		((DefaultCaret)txtError.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);

		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT,scroll,scrollError);
		// When the window is resized, the upper pane gets 60% of the extra height.
		split.setResizeWeight(0.6);

		JPanel pnl=new JPanel(new GridBagLayout());
		GridBagConstraints gbc=new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets=new Insets(2,0,2,2);
		gbc.weightx=1.0;
		
		JButton btnBrowser=new JButton("Browser");
		btnBrowser.addActionListener(e->openBrowser());
		this.addComponent(pnl,gbc,btnBrowser,0,0);
		pnl.setBorder(new EmptyBorder(0,0,10,0));

		panel.setBorder(new EmptyBorder(10,10,10,10));
		panel.add(pnl,BorderLayout.NORTH);

		panel.add(split,BorderLayout.CENTER);

		//Status label
		labelStatus=new JLabel("Status");
		labelStatus.setBorder(new EmptyBorder(10,0,0,0));
		panel.add(labelStatus,BorderLayout.SOUTH);
	}

	/**
	 * gbc is shared across calls, so each call rewrites gridx, gridy and the right inset: 0 past
	 * column 4, otherwise 2 px.
	 */
	private void addComponent(JPanel pnl,GridBagConstraints gbc,Component c,int x,int y){
		gbc.gridx=x;
		gbc.gridy=y;
		if(x>4) gbc.insets.right=0;
		else gbc.insets.right=2;

		pnl.add(c,gbc);
	}

	private void print(String msg){
		txtDebugger.append(msg + "\n");
		// Past 10,000 characters the first 8,000 are dropped; for example, 10,050 characters keep
		// the last 2,050, and the cut may fall in the middle of a line.
		if (txtDebugger.getText().length()>10000) txtDebugger.setText(txtDebugger.getText().substring(8000));

		System.out.println(msg);
	}

	private boolean error(String msg){
		txtError.append(msg + "\n");
		if (txtError.getText().length()>10000) txtError.setText(txtError.getText().substring(8000));
		System.err.println(msg);
		return true;
	}

	public void log(SRLogEntry log){
		// Only enqueues, so any thread may call this; the text areas are filled later by consume.
		logs.add(log);
	}

	public void status(String status,boolean good){
		// Posted to the event dispatch thread because LogViewer calls this from its own thread.
		SwingUtilities.invokeLater(()->{
			// 0x9000 read as RGB is red 0, green 0x90, blue 0, a dark green.
			if(good) labelStatus.setForeground(new Color(0x9000));
			else labelStatus.setForeground(Color.RED);
			
			labelStatus.setText(status);
		});
	}

	private boolean openBrowser(){
		String url="http://localhost:8100";
		// When browsing isn't supported, the message goes to the error pane and false is returned.
		if(!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) return this.error("Desktop is not supported");

		Desktop d=Desktop.getDesktop();
		try {
			d.browse(new URL(url).toURI());
		} 
		catch (Exception e) {
			// A failed browse only prints a stack trace, and the method still returns true.
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Runs only on the event dispatch thread through invokeLater, so the text areas are changed
	 * from that one thread.
	 */
	private void consume(){
		SRLogEntry log;

		while(!logs.isEmpty()){
			log=logs.poll();

			// type 1 entries are errors
			if(log.type==1) error(log.message);
			else this.print(log.message);
		}

		//auto scroll
		if(!txtDebugger.hasFocus())
			txtDebugger.setCaretPosition(txtDebugger.getDocument().getLength());

		if(!txtError.hasFocus())
			txtError.setCaretPosition(txtError.getDocument().getLength());
	}

	public void run(){
		
		// Drains once right away, then every 500 ms in a loop with no exit.
		SwingUtilities.invokeLater(this::consume);

		while(true){
			GUI.sleep(500);
			SwingUtilities.invokeLater(this::consume);
			this.repaint();
		}
	}



}
