/*
 * Shows a small Swing window where the user enters a URL and presses Update. The click handler
 * asks a checker endpoint on updater-service.example about that URL and, unless it answers
 * "notexist", downloads the path it returns from the same host. The downloaded text is written to
 * a file in the working directory, named after the last path segment of the entered URL. All the
 * work runs inside the one click handler, and the text field is the only state shared between
 * construction and the handler.
 */
package velvitra;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Acts as its own listener, so the Update button's clicks arrive at actionPerformed below.
 */
class VelviTra extends JFrame implements ActionListener {
    /**
     * Read twice per click: once to build the check query and again to derive the local file name.
     */
    JTextField inputURL = new JTextField(30);
    
    public static void main(String[] args) {
        final VelviTra frame = new VelviTra();
        frame.setVisible(true);
    }
    
    VelviTra() {
        setTitle("WFE-S Updater");
        setSize(400, 120);
        setLocationRelativeTo(null);
        // Closing the window ends the whole program.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        
        final JPanel p = new JPanel();
        
        final JLabel messageLable = new JLabel("URLを入力してください．");
        messageLable.setBounds(10, 10, 100, 25);
        p.add(messageLable);
        
        p.add(inputURL);
        
        final JButton updateButton = new JButton("Update");
        updateButton.setBounds(10, 80, 100, 25);
        updateButton.addActionListener(this);
        p.add(updateButton);
        
        final Container contentPane = getContentPane();
        contentPane.add(p, BorderLayout.CENTER);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        /* リクエストURL構築 */
        String checkResult = new String();
        try {
            // The entered text is URL-encoded so its slashes and colons travel as a single query
            // value.
            final URL url = new URL("http://updater-service.example/checkurl?url=" + URLEncoder.encode(inputURL.getText(), "UTF-8"));
            final HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            final InputStreamReader in = new InputStreamReader(connection.getInputStream(), "UTF-8");
            final BufferedReader bufferedReader = new BufferedReader(in);
            String str;
            // Lines are joined with no separator, so a multi-line reply becomes one string and the
            // notexist test below compares it whole.
            while ((str = bufferedReader.readLine()) != null) {
                checkResult += str;
            }
            bufferedReader.close();
            connection.disconnect();
            System.out.println(checkResult);
        } catch (final MalformedURLException e1) {
            e1.printStackTrace();
            // Any failure in the check aborts the click, so nothing is downloaded or written.
            return;
        } catch (final IOException e2) {
            e2.printStackTrace();
            return;
        }
        
        if (!checkResult.equals("notexist")) {
            /* リクエストURL構築 */
            String newHTML = new String();
            try {
                final URL url = new URL("http://updater-service.example/" + checkResult);
                final HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");
                final InputStreamReader in = new InputStreamReader(connection.getInputStream(), "UTF-8");
                final BufferedReader bufferedReader = new BufferedReader(in);
                String str;
                while ((str = bufferedReader.readLine()) != null) {
                    // Unlike the check, line breaks are restored here so the saved text keeps its
                    // lines.
                    newHTML += str + "\n";
                }
                bufferedReader.close();
                connection.disconnect();
                System.out.println(newHTML);
            } catch (final MalformedURLException e1) {
                e1.printStackTrace();
                return;
            } catch (final IOException e2) {
                e2.printStackTrace();
                return;
            }
            
            final String[] localFileNameAry = inputURL.getText().split("/");
            final String localFileName = localFileNameAry[localFileNameAry.length - 1];
            final File file = new File("./" + localFileName);
            
            if (!(file.exists())) {
                try {
                    file.createNewFile();
                } catch (final IOException e3) {
                    e3.printStackTrace();
                }
            }
            
            try {
                // Append mode adds the download after any existing contents instead of replacing
                // them.
                final FileWriter fileWriter = new FileWriter(file, true);
                fileWriter.write(newHTML);
                fileWriter.close();
            } catch (final IOException e4) {
                System.out.println(e4);
            }
        }
    }
}
