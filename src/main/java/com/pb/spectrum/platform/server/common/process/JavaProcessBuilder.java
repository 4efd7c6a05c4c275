/*
 * Assembles and launches a child JVM. Fluent setters collect the executable, classpath entries,
 * JVM options and program parameters, and start turns them into a command line and a running
 * Process. The order of the command is: executable, a -D flag carrying the identifier, -cp with
 * the joined classpath, -server if requested, JVM args, the main class, then program parameters.
 * getCommandline renders the same list as text, so it matches what start would run.
 */
package com.pb.spectrum.platform.server.common.process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaProcessBuilder {
    private static final Logger logger = LoggerFactory.getLogger(JavaProcessBuilder.class);

    private static final String WINDOWS_FILE = "java.exe";
    private static final String NON_WINDOWS_FILE = "java";
    /**
     * Read once when the class loads, and used both to locate the default java executable and to
     * detect Windows.
     */
    private static final String JAVA_HOME = System.getProperty("java.home");

    private String id;
    private boolean server;

    /**
     * JVM options go before the main class in insertion order; params go after it and reach the
     * program's main method.
     */
    private List<String> args = new ArrayList<>();
    private List<String> params = new ArrayList<>();
    private List<String> classpathEntries = new ArrayList<>();
    private File workingDir;
    private File redirectOutput;
    private String mainClassname;
    private File javaExe;

    public JavaProcessBuilder(String identifier) {
        this.id = identifier;
    }

    public JavaProcessBuilder javaClass(String classname) {
        this.mainClassname = classname;
        return this;
    }

    public JavaProcessBuilder workingDir(File dir) {
        this.workingDir = dir;
        return this;
    }

    public JavaProcessBuilder classpathEntry(String entry) {
        this.classpathEntries.add(entry);
        return this;
    }

    public JavaProcessBuilder server() {
        this.server = true;
        return this;
    }

    public JavaProcessBuilder javaExe(File exeFile) {
        this.javaExe = exeFile;
        return this;
    }
    
    /**
     * Example: debug(5005, false) adds
     * -agentlib:jdwp=transport=dt_socket,server=y,suspend=n,address=5005. With suspend true, the
     * child waits for a debugger before running main.
     */
    public JavaProcessBuilder debug(int port, boolean suspend) {
        this.addArg("-agentlib:jdwp=transport=dt_socket,server=y,suspend=" + (suspend ? "y" : "n") + ",address=" + port);
        return this;
    }

    @SuppressWarnings("resource")
    public JavaProcessBuilder argFile(String argFilePath) throws IOException {
        File vmargs = new File(argFilePath);
        
        // A missing file is skipped silently. Each remaining line becomes one whole argument, so a
        // line containing spaces is passed as a single token.
        if(vmargs.exists()) {
            try(BufferedReader reader = new BufferedReader(new FileReader(vmargs))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    
                    // Lines beginning with # are comments and empty lines are dropped, but a line
                    // of only spaces is still added.
                    if (!line.startsWith("#")) {
                        if (line.length() > 0) { 
                            this.addArg(line);
                        }
                    }
                }
            }
        }
        
        return this;
    }

    public JavaProcessBuilder addArg(String arg) {
        if (arg != null) {
            this.args.add(arg);
        }
        return this;
    }

    public JavaProcessBuilder addParam(String param) {
        if (param != null) {
            this.params.add(param);
        }
        return this;
    }

    public JavaProcessBuilder redirectOutput(File output) {
        this.redirectOutput = output;
        return this;
    }

    public Process start() throws IOException {
        List<String> commandline = this.buildCommandline();
        ProcessBuilder processBuilder = new ProcessBuilder(commandline);
        processBuilder.directory(this.workingDir);
        // Stderr is merged into stdout, so the redirect file, or the single input stream of the
        // returned Process, carries both.
        processBuilder.redirectErrorStream(true);
        if (this.redirectOutput != null) {
            File parent = this.redirectOutput.getParentFile();
            // If the parent directory cannot be created, the redirect is skipped and output stays
            // on the Process pipe instead of failing the launch.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                logger.error("Unable to redirect output to " + this.redirectOutput);
            }
            else {
                processBuilder.redirectOutput(this.redirectOutput);
            }
        }
        logger.debug("Process: " + processBuilder.command());
        try {
            return processBuilder.start();
        }
        catch (IOException e) {
            logger.debug("Error starting command runner", e);
            // See if we can at least determine it was a file not found error, we'll display that
            // to the user
            if (e.toString().indexOf("error=2") != -1) {
                throw new IOException("Program [" + commandline + "] not found");
            }
            else {
                // No, it was another error, throw that
                throw e;
            }
        }
    }

    public String getCommandline() throws IOException {
        StringBuilder builder = new StringBuilder();
        // Each token is followed by a space, so the text ends with a trailing space, and tokens
        // that contain spaces are not quoted.
        for (String line : this.buildCommandline()) {
            builder.append(line).append(" ");
        }
        return builder.toString();
    }

    private List<String> buildCommandline() throws IOException {
        List<String> commandline = new ArrayList<>();
        File cmdFile = this.getCommandFile();
        // The canonical path makes the executed and logged command name an absolute executable.
        // Its lookup is what can throw IOException here.
        commandline.add(cmdFile.getCanonicalPath());
        // A -D flag with no "=" defines a system property named by the identifier with an empty
        // value, which tags the child process.
        commandline.add("-D" + this.id);

        StringBuffer cpString = new StringBuffer();
        boolean first = true;
        for (String entry : this.classpathEntries) {
            if (!first) {
                cpString.append(File.pathSeparator);
            }
            cpString.append(entry);
            first = false;
        }
        // -cp is always added, so with no entries its value is an empty string. Entries are joined
        // with File.pathSeparator; for example, a and b give "a:b" on Unix.
        commandline.add("-cp");
        commandline.add(cpString.toString());

        if (this.server) {
            commandline.add("-server");
        }
        
        for (String arg : this.args) {
            commandline.add(arg);
        }

        commandline.add(this.mainClassname);

        for (String param : this.params) {
            commandline.add(param);
        }

        return commandline;
    }

    private String getScriptFilename() {
        if (this.isWindows()) {
            return WINDOWS_FILE;
        }
        else {
            return NON_WINDOWS_FILE;
        }
    }

    private File getCommandFile() {
        // An explicitly set executable wins; otherwise java or java.exe under the running JVM's
        // bin directory is used.
        if(this.javaExe != null) {
            return this.javaExe;
        }
        else {
            return new File(JAVA_HOME, "bin/" + this.getScriptFilename());
        }
    }

    /**
     * Windows is detected by the presence of bin/java.exe under java.home, not by the os.name
     * property.
     */
    private boolean isWindows() {
        File javaDir = new File(JAVA_HOME);
        File windowsJavaExe = new File(javaDir, "bin/" + WINDOWS_FILE);
        return windowsJavaExe.exists();
    }

}
