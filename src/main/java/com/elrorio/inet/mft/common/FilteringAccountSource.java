/*
 * Builds an account from the template looked up for a fixed root, then rewrites the real paths of
 * its local file resources through a caller-supplied string filter. authenticate dispatches the
 * lookup, creates the account, and swaps in the array that filterDescriptors returns.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.inet.managedtransfer.TemplateLookupEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.StringFilter;
import com.elrorio.util.event.EventContext;

import java.io.IOException;

public class FilteringAccountSource implements Account2{
    private final String root;

    public FilteringAccountSource(String root){
        this.root=root;
    }

    public String getRoot(){
        return this.root;
    }

    /**
     * Any exception along the way, including one from the filter or from a null password, is
     * rethrown as an IOException that carries only its message. The method is synchronized on this
     * instance.
     */
    public synchronized Account authenticate(EventContext context,String login,String password,StringFilter filter)
            throws IOException{
        try{
            TemplateLookupEvent lookup=new TemplateLookupEvent(context,this.root);
            Account account=lookup.dispatch().createAccount(login,login,password.toCharArray());
            VirtualFileDescriptor[] resources=account.getResources();
            account.setResources(filterDescriptors(resources,filter));
            return account;
        }catch(Exception e){
            throw new IOException(e.getMessage());
        }
    }

    private VirtualFileDescriptor[] filterDescriptors(VirtualFileDescriptor[] vfds,StringFilter filter)
            throws IOException,StringFilter.ProcessException{
        // The shallow clone leaves the array read from the account unchanged; non-local
        // descriptors stay as the same objects.
        VirtualFileDescriptor[] descriptors=vfds.clone();
        for(int i=0;i<descriptors.length;++i){
            if(descriptors[i] instanceof VirtualLocalFileDescriptor){
                VirtualLocalFileDescriptor descriptor=
                        new VirtualLocalFileDescriptor((VirtualLocalFileDescriptor)descriptors[i]);
                descriptor.setRealPath(filter.apply(descriptor.getRealPath()));
                descriptors[i]=descriptor;
            }
        }
        return descriptors;
    }
}
