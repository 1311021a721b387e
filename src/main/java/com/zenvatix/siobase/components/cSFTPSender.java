package com.zenvatix.siobase.components;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.util.List;

/**
 * Uploads files to an SFTP server with user name and password. Every call reports success as a
 * boolean; errors are printed and give false. Calls block, so they run off the main thread.
 */
public class cSFTPSender {

    private static final int TIMEOUT_MS = 30000;

    private final String host;
    private final int port;
    private String userName;
    private String password;

    private Session session;
    private ChannelSftp channel;

    public cSFTPSender(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Opens the session and its SFTP channel. The server's key is not checked: the app keeps no
     * list of known hosts.
     */
    public boolean Connect() {
        try {
            session = new JSch().getSession(userName, host, port);
            session.setPassword(password);
            session.setConfig("StrictHostKeyChecking", "no");
            session.connect(TIMEOUT_MS);
            channel = (ChannelSftp) session.openChannel("sftp");
            channel.connect(TIMEOUT_MS);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            CloseConnection();
            return false;
        }
    }

    /**
     * Puts each file, under its own name, into remoteDirectory (relative to the login folder),
     * which is created when missing. Stops at the first file that fails.
     */
    public boolean UploadFiles(String remoteDirectory, List<File> files) {
        if (channel == null || !channel.isConnected()) return false;
        try {
            try {
                channel.stat(remoteDirectory);
            } catch (SftpException missing) {
                if (missing.id != ChannelSftp.SSH_FX_NO_SUCH_FILE) throw missing;
                channel.mkdir(remoteDirectory);
            }
            for (File f : files)
                channel.put(f.getAbsolutePath(), remoteDirectory + "/" + f.getName());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Closes the channel and the session. False when there was no open connection to close.
     */
    public boolean CloseConnection() {
        boolean wasOpen = session != null && session.isConnected();
        try {
            if (channel != null) channel.disconnect();
            if (session != null) session.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            wasOpen = false;
        }
        channel = null;
        session = null;
        return wasOpen;
    }
}
