package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

/**
 * <p>A wizard's step to enter the basic settings of a new domain.</p>
 */
public final class DomainPanel extends WizardStepPanel {
 	private static final String titleKey;  
	private static final String descriptionKey;
	
	static {
                
        titleKey = decryptString(prepareKey(""));
	    descriptionKey = decryptString(prepareKey(""));
	}
	

    /**
     * <p>Creates new instance.</p>
     *
     * @param context a context (cannot be null)
     */
    public DomainPanel(EventContext context) {
        super(context, new DomainDescriptorPanel(context, true));

		dataPanel.setHeader(
				new StringResource(this.context, titleKey).toString(),
				new StringResource(this.context, descriptionKey).toString()
		);
    }


    /**
     * <p>Creates new instance.</p>
     *
     * @param context a context (cannot be null)
     * @param descriptor domain descriptor to edit
     */
    public DomainPanel(EventContext context, DomainDescriptor descriptor) {
        super(context, new DomainDescriptorPanel(context, descriptor));
        
		dataPanel.setHeader(
				new StringResource(this.context, titleKey).toString(),
				new StringResource(this.context, descriptionKey).toString()
		);
    }


    /**
     * <p>Returns new domain's name.</p>
     *
     * @return domain's name
     */
    public String getDomainName() {
        return ((DomainDescriptorPanel) innerPanel).getDomainName();
    }


    /**
     * <p>Presets domain name.</p>
     *
     * @param name name to preset
     */
    public void setDomainName(String name) {
        ((DomainDescriptorPanel) innerPanel).setDomainName(name);
    }


    /**
     * <p>Returns new domain's description.</p>
     *
     * @return domain's description
     */
    public String getDescription() {
        return ((DomainDescriptorPanel) innerPanel).getDescription();
    }


    /**
     * <p>Presets domain description.</p>
     *
     * @param description description to preset
     */
    public void setDescription(String description) {
        ((DomainDescriptorPanel) innerPanel).setDescription(description);
    }


    /**
     * <p>Returns new domain descriptor built according to user
     * input.</p>
     *
     * @return domain description built according to user input
     */
    public DomainDescriptor getDescriptor() {
        return ((DomainDescriptorPanel) innerPanel).toDescriptor();
    }


    /**
     * <p>Validates user input.</p>
     *
     * @return <code>true</code> if user input is valid
     */
    public boolean isCorrect() {
        return ((DomainDescriptorPanel) innerPanel).isCorrect();
    }


    public String toString() {
        return innerPanel.toString();
    }
 	private static char[] prepareKey(String s){
		char[] raw = s.toCharArray();
		if (raw.length == 1){
			raw[0] ^= (char)61;
		}
		return raw;
	}
	private static String decryptString(char[] data){
		for (int i = 0, len = data.length; i < len; i++){
			data[i] = (char)(data[i] ^ (char)switch((char)(i % 5)){
				case 0 ->	(char)36;
				case 1 ->	(char)98;
				case 2 ->	(char)73;
				case 3 ->	(char)108;
				default ->	(char)61;
			});
		}
		return new String(data).intern();
	}

}
