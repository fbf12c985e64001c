/*
 * Puts the viewer frame in the system tray with Open and Exit items and decides what closing the
 * window does. When the icon is added, closing hides the frame and pauses polling through
 * LogViewer.read(false), and Open or activating the icon shows it again and resumes polling.
 * Messages go to the frame's log queue as info entries.
 */
package com.beldelia.logviewer;

import com.beldelia.common.database.SRLogEntry;

import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class TrayManager 
{
    private JFrame frame;
    private TrayIcon trayIcon;
    private SystemTray tray;
    private boolean traySupported=true;
    private GUIMain gui;
    private LogViewer manager;


    /**
     * Without a system tray, or when the icon cannot be added, closing the window ends the program.
     */
    public TrayManager(GUIMain gui){
        this.gui=gui;
        this.manager=gui.getManager();
        
        frame=gui;        
        // The field is checked again when adding the icon fails.
        traySupported=SystemTray.isSupported();

        if (!traySupported) {
            log("SystemTray is not supported");
            setDefaultExit(traySupported);
            return;
        }

        tray = SystemTray.getSystemTray();
        Image image = Toolkit.getDefaultToolkit().getImage("www/images/tray.png");

        ActionListener listener = new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                System.out.println("Exiting....");
                // Exit ends the whole JVM at once.
                System.exit(0);
            }
        };

        PopupMenu popup = new PopupMenu();
        MenuItem exitItem = new MenuItem("Exit");
        exitItem.addActionListener(listener);

        MenuItem show = new MenuItem("Open");
        show.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent a){
        		show();
        	}
        });

        popup.add(show);
        popup.add(exitItem);

        // The tooltip is the viewer name.
        trayIcon = new TrayIcon(image, manager.name, popup);
        trayIcon.setImageAutoSize(true);
        // Activating the icon itself also shows the window.
        trayIcon.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
               show();
            }
        });

        try {
            tray.add(trayIcon);
            log("GUI-added to SystemTray");
        } 
        catch (Exception e) {
            log("GUI-unable to add to tray");
            // Falls back to exiting on close, because the hidden window would have no icon to
            // bring it back.
            traySupported=false;
        }

        setDefaultExit(traySupported);
    }


    /**
     * The parameter shadows the field, and its value is captured when the listener is registered.
     */
    private void setDefaultExit(final boolean traySupported){
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e){
                // System.exit does not return normally, so hide runs only when a tray icon exists.
                if(!traySupported) System.exit(0);

                hide();
            }
        });
    }


    private void log(String msg){
    	// Time 0 is used because GUIMain shows only the message.
    	SRLogEntry log=new SRLogEntry((byte)0, 0, msg);
		gui.log(log);
    }

    private void show(){
    	// Reading resumes before the window appears, so the next poll, within about a second,
    	// fills it.
    	manager.read(true);
        frame.setVisible(true);
        frame.setExtendedState(JFrame.NORMAL);
        log("Viewer is visible");   
    }

    private void hide(){
        frame.setVisible(false);
        log("Viewer is hidden");
        // While hidden, lastLogTime doesn't move, so after show the first poll shows at most the
        // latest 50 entries of each type written in the meantime.
        manager.read(false);
    }
}
