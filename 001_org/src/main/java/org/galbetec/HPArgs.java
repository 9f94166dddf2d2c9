/*
 * Parses command-line arguments into boolean switches and two directory strings, which callers
 * read through getters. Switches start false and directories start null.
 */
package org.galbetec;

public class HPArgs {
	private boolean autoStart = false;
	private boolean devMode = false;
	private boolean serverOnly = false;
	private boolean hpmOnly = false;
	private boolean noSystray = false;
	private boolean noCacheUpdate = false;
	private boolean noSkin = false;
    private boolean skinPgs = false;
	
	private String logDir = null;
	private String hpHomeDir= null;
	
	/**
	 * Arguments are matched exactly and case-sensitively, from left to right; unknown ones are
	 * printed and skipped, and a repeated switch has no extra effect.
	 */
	public HPArgs(String[] args){
		for(int i=0; i<args.length; i++){
			String cmd = args[i];
			
			if (cmd.equals("-dev")){
				devMode = true;
			}
			else if (cmd.equals("-serveronly")){
				serverOnly = true;
			}
			else if (cmd.equals("-hpm")){
				hpmOnly = true;
			}
			else if (cmd.equals("-nosystray")){
				noSystray = true;
			}
			else if (cmd.equals("-nocache")){
				noCacheUpdate = true;
			}
			else if (cmd.equals("-autostart")){
				autoStart = true;
			}
			else if (cmd.equals("-noskin")){
				noSkin = true;
			}
            else if (cmd.equals("-pgs")){
                skinPgs = true;
            }
			else if (cmd.equals("-quit")){
				// -quit calls HomePlayer.quit() the moment it is read, before any later arguments
				// are parsed.
				HomePlayer.quit();
			}
			else if (cmd.equals("-logDir")){
				// Value options take the next argument and advance i past it, so
				// {"-logDir","logs","-dev"} sets logDir to "logs" and then reads "-dev"; a
				// trailing -logDir with no value throws ArrayIndexOutOfBoundsException.
				logDir = args[++i];
			}
			else if (cmd.equals("-hpHomeDir")){
				hpHomeDir = args[++i];
			}
			else{
				System.out.println("Unknown argument '" + cmd + "'");
			}
		}
	}
	
	public boolean isNoCacheUpdate(){
		return noCacheUpdate;
	}
	
	public boolean isDevMode(){
		return devMode;
	}
	
	public boolean isNoSkin(){
		return noSkin;
	}
	
    public boolean isPgsSkin(){
        return skinPgs;
    }
	
	public boolean isHPMOnly(){
		return hpmOnly;
	}
	
	public boolean isNoSystray(){
		return noSystray;
	}
	
	public boolean isServerOnly() {
		return serverOnly;
	}

	public String getLogDir() {
		return logDir;
	}

	public String getHPHomeDir() {
		return hpHomeDir;
	}

	public boolean isAutoStart(){
		return autoStart;
	}
}
