/*
 * Stores accounts and groups in a JDBC database as serialized XML blobs keyed by login or group
 * name, and answers the matching account and group events once it is bound to the domain's event
 * context. Each handler borrows a pooled connection through getConnection and closes it in a
 * finally block. Write handlers turn off auto-commit so that lookup, delete and insert commit or
 * roll back together, and they fire updated or deleted events only after the commit. SQL text, log
 * messages, the blob column name and the event class names all come from static strings decoded at
 * class load.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.GroupDelegateEntry;
import com.elrorio.inet.vfs.PermissionsDelegateEntry;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.PooledDataSourceFactory;
import com.elrorio.util.serialization.Serializer;
import com.elrorio.util.serialization.SerializerFactory;
import com.elrorio.util.serialization.xml.XMLSerializer;
import com.elrorio.util.serialization.xml.XMLSerializerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.sql.DataSource;

/**
 * Implements one handler interface per event kind, and bindEvents registers this instance for the
 * event classes named in messages[2] through messages[12].
 */
public final class JdbcDataStore extends BindableEventHandler implements AccountCountHandler,ListAccountsHandler,
        GetGroupHandler,UpdateAccountHandler,ListGroupsHandler,GetAccountHandler,DeleteAccountHandler,
        GetOrCreateAccountHandler,UpdateGroupHandler,ConnectionCheckHandler,DeleteGroupHandler{
    private static final String selectAllAccountsSql;
    private static final String selectAllGroupsSql;
    private static final String deleteAccountSql;
    private static final String findAccountSql;
    private static final String updateGroupSql;
    private static final String deleteGroupSql;
    private static final String countGroupsSql;
    private static final String findGroupSql;
    private static final String upsertAccountSql;
    private static final String insertGroupSql;
    /**
     * Shared by all instances; XML round-trips depend on the delegate entries registered at the
     * end of the static block.
     */
    private static final SerializerFactory serializerFactory;
    private static final String[] messages;

    static{
        // Indexes 2 to 12 of messages are the class names used by bindEvents and unbindEvents.
        // Index 0 and index 1 feed log lines, index 13 is the blob column that every query reads,
        // and index 14 is the toString text.
        messages=new String[15];
        upsertAccountSql=decodeString(prepareChars(""));
        updateGroupSql=decodeString(prepareChars(""));
        deleteAccountSql=decodeString(prepareChars(""));
        deleteGroupSql=decodeString(prepareChars(""));
        findAccountSql=decodeString(prepareChars(""));
        selectAllAccountsSql=decodeString(prepareChars(""));
        countGroupsSql=decodeString(prepareChars(""));
        findGroupSql=decodeString(prepareChars(""));
        selectAllGroupsSql=decodeString(prepareChars(""));
        insertGroupSql=decodeString(prepareChars(""));
        messages[0]=decodeString(prepareChars(""));
        messages[1]=decodeString(prepareChars(""));
        messages[2]=decodeString(prepareChars(""));
        messages[3]=decodeString(prepareChars(""));
        messages[4]=decodeString(prepareChars(""));
        messages[5]=decodeString(prepareChars(""));
        messages[6]=decodeString(prepareChars(""));
        messages[7]=decodeString(prepareChars(""));
        messages[8]=decodeString(prepareChars(""));
        messages[9]=decodeString(prepareChars(""));
        messages[10]=decodeString(prepareChars(""));
        messages[11]=decodeString(prepareChars(""));
        messages[12]=decodeString(prepareChars(""));
        messages[13]=decodeString(prepareChars(""));
        messages[14]=decodeString(prepareChars(""));
        serializerFactory=new XMLSerializerFactory();
        // Registered globally on XMLSerializer once per class load, before any instance can
        // serialize or deserialize an account or group.
        XMLSerializer.registerDelegate(new PermissionsDelegateEntry());
        XMLSerializer.registerDelegate(new GroupDelegateEntry());
    }

    private final PooledDataSourceFactory pooledDataSourceFactory;
    private final DataSource dataSource;

    /**
     * Settings are read once, and a failure to build the pool propagates out of the constructor.
     * Events are bound last, so no handler runs before dataSource is set.
     */
    public JdbcDataStore(Domain domain,DatastoreConnectionSettings settings) throws Exception{
        super(domain);
        this.pooledDataSourceFactory=new PooledDataSourceFactory(settings.getUrl(),settings.getUsername(),
                settings.getPassword());
        this.dataSource=this.pooledDataSourceFactory.create();
        this.logger.log(Level.INFO,messages[0]+this.context);
        this.bindEvents();
    }

    /**
     * Copies the values held by the pool factory, password included, into the supplied object;
     * nothing is read from the database.
     */
    public void fillConfig(DatastoreConnectionInfo datastoreConnectionInfo){
        datastoreConnectionInfo.setUrl(this.pooledDataSourceFactory.getUri());
        datastoreConnectionInfo.setUsername(this.pooledDataSourceFactory.getUsername());
        datastoreConnectionInfo.setPassword(this.pooledDataSourceFactory.getPassword());
    }

    /**
     * Leaves the event untouched both when no row exists and when the lookup fails. Errors are
     * only logged, so callers see a missing account in either case.
     */
    public void onGetAccount(GetAccountEvent accountLoadEvent){
        Connection connection=null;
        try{
            connection=this.getConnection();
            Account account=this.findAccount(accountLoadEvent.getLogin(),connection);
            if(account!=null){
                accountLoadEvent.setAccount(account);
            }
        }catch(Throwable e){
            this.logError(e);
        }finally{
            DBTools.close(connection);
        }
    }

    /**
     * Runs countGroupsSql and reports the first column of its first row as the count. On any
     * failure the count stays unset and the error is logged.
     */
    public void onGetAccountCount(AccountCountEvent accountCountEvent){
        Connection connection=null;
        PreparedStatement preparedStatement=null;
        ResultSet resultSet=null;
        try{
            connection=this.getConnection();
            preparedStatement=connection.prepareStatement(countGroupsSql);
            resultSet=preparedStatement.executeQuery();
            // The result of next() is not checked; an empty result makes getInt throw, which lands
            // in the catch.
            resultSet.next();
            int count=resultSet.getInt(1);
            accountCountEvent.setCount(count);
        }catch(Throwable e){
            this.logError(e);
        }finally{
            DBTools.close(resultSet,preparedStatement,connection);
        }
    }

    /**
     * Deserializes the blob column of every row in query order. One unreadable row aborts the
     * whole listing, and the event then gets no accounts.
     */
    public void onListAccounts(ListAccountsEvent accountStore){
        Connection connection=null;
        PreparedStatement preparedStatement=null;
        ResultSet resultSet=null;
        try{
            connection=this.getConnection();
            preparedStatement=connection.prepareStatement(selectAllAccountsSql);
            resultSet=preparedStatement.executeQuery();
            List accounts=new ArrayList();
            while(resultSet.next()){
                accounts.add(
                        this.deserializeAccount(resultSet.getBinaryStream(messages[13])));
            }
            Account[] accountsArray=new Account[accounts.size()];
            accounts.toArray(accountsArray);
            accountStore.setAccounts(accountsArray);
        }catch(Throwable e){
            this.logError(e);
        }finally{
            DBTools.close(resultSet,preparedStatement,connection);
        }
    }

    public void onUpdateAccount(UpdateAccountEvent accountSaveEvent){
        Connection connection=null;
        try{
            connection=this.getConnection();
            // Auto-commit is off so that the delete and insert inside saveAccountRow commit
            // together; a failure between them is undone by rollbackAndLog.
            connection.setAutoCommit(false);
            this.saveAccountRow(accountSaveEvent.getAccount(),connection);
            connection.commit();
            accountSaveEvent.setHandled();
            // Fired only after the commit, so listeners are told about an account only once it is
            // stored.
            new AccountUpdatedEvent(this.context,accountSaveEvent.getAccount()).fire();
        }catch(Throwable th){
            this.rollbackAndLog(connection,th);
        }finally{
            DBTools.close(connection);
        }
    }

    public void onDeleteAccount(DeleteAccountEvent accountDeleteEvent){
        Connection connection=null;
        try{
            connection=this.getConnection();
            connection.setAutoCommit(false);
            // The row is deleted only if the stored account deserializes. A login with no row
            // still commits, marks the event handled and fires AccountDeletedEvent with a null
            // account.
            Account account=this.findAccount(accountDeleteEvent.getLogin(),connection);
            if(account!=null){
                this.deleteAccountRow(accountDeleteEvent.getLogin(),connection);
            }
            connection.commit();
            accountDeleteEvent.setHandled();
            new AccountDeletedEvent(this.context,account).fire();
        }catch(Throwable th){
            this.rollbackAndLog(connection,th);
        }finally{
            DBTools.close(connection);
        }
    }

    /**
     * Returns the stored account when the login exists. Otherwise it builds one through the
     * event's account source, stores it and commits.
     */
    public void onGetOrCreateAccount(GetOrCreateAccountEvent accountCreationEvent){
        Connection connection=null;
        try{
            connection=this.getConnection();
            connection.setAutoCommit(false);
            Account account=this.findAccount(accountCreationEvent.getLogin(),connection);
            // Only this creation path writes, commits and fires AccountUpdatedEvent; an existing
            // account is returned without any write.
            if(account==null){
                account=accountCreationEvent.getAccountSource().authenticate(
                        this.context,
                        accountCreationEvent.getLogin(),
                        accountCreationEvent.getPassword(),
                        accountCreationEvent.getFilter());
                this.saveAccountRow(account,connection);
                connection.commit();
                new AccountUpdatedEvent(this.context,account).fire();
            }
            // Reached for both found and created accounts. If authentication or saving throws, the
            // event gets no account and the partial write is rolled back.
            accountCreationEvent.setAccount(account);
        }catch(Throwable th){
            this.rollbackAndLog(connection,th);
        }finally{
            DBTools.close(connection);
        }
    }

    public void onGetGroup(GetGroupEvent groupLoadEvent){
        Connection connection=null;
        try{
            connection=this.getConnection();
            Group group=this.findGroup(groupLoadEvent.getName(),connection);
            if(group!=null){
                groupLoadEvent.setGroup(group);
            }
        }catch(Throwable e){
            this.logError(e);
            return;
        }finally{
            DBTools.close(connection);
        }
    }

    public void onListGroups(ListGroupsEvent groupStore){
        Connection connection=null;
        PreparedStatement preparedStatement=null;
        ResultSet resultSet=null;
        try{
            connection=this.getConnection();
            preparedStatement=connection.prepareStatement(selectAllGroupsSql);
            resultSet=preparedStatement.executeQuery();
            List groups=new ArrayList();
            while(resultSet.next()){
                groups.add(
                        this.deserializeGroup(resultSet.getBinaryStream(messages[13])));
            }
            Group[] groupsArray=new Group[groups.size()];
            groups.toArray(groupsArray);
            groupStore.setGroups(groupsArray);
        }catch(Throwable e){
            this.logError(e);
        }finally{
            DBTools.close(resultSet,preparedStatement,connection);
        }
    }

    /**
     * Picks update or insert by checking for an existing row on the same connection, so the check
     * and the write share one transaction.
     */
    public void onUpdateGroup(UpdateGroupEvent event){
        Group group=event.getGroup();
        Connection connection=null;
        PreparedStatement preparedStatement=null;
        try{
            connection=this.getConnection();
            connection.setAutoCommit(false);
            if(this.findGroup(group.getName(),connection)!=null){
                preparedStatement=connection.prepareStatement(updateGroupSql);
                InputStream inputStream=this.serializeGroup(group);
                // The two statements bind their parameters in opposite order: the update binds the
                // blob first and the name second, and the insert does the reverse. available() on
                // the in-memory stream gives the full serialized length, for example 512 for a
                // 512-byte document.
                preparedStatement.setBinaryStream(1,inputStream,inputStream.available());
                preparedStatement.setString(2,group.getName());
                preparedStatement.executeUpdate();
            }else{
                preparedStatement=connection.prepareStatement(insertGroupSql);
                preparedStatement.setString(1,group.getName());
                InputStream inputStream=this.serializeGroup(group);
                preparedStatement.setBinaryStream(2,inputStream,inputStream.available());
                preparedStatement.executeUpdate();
            }
            connection.commit();
            event.setHandled();
            new GroupUpdatedEvent(this.context,group).fire();
        }catch(Throwable th){
            this.rollbackAndLog(connection,th);
        }finally{
            DBTools.close(null,preparedStatement,connection);
        }
    }

    /**
     * Clears the group from member accounts and deletes its row before the commit. As in
     * onDeleteAccount, GroupDeletedEvent carries a null group when none existed.
     */
    public void onDeleteGroup(DeleteGroupEvent groupDeleteEvent){
        Connection connection=null;
        try{
            connection=this.getConnection();
            connection.setAutoCommit(false);
            Group group=this.findGroup(groupDeleteEvent.getName(),connection);
            if(group!=null){
                this.deleteGroupRow(groupDeleteEvent.getName(),connection);
            }
            connection.commit();
            groupDeleteEvent.setHandled();
            new GroupDeletedEvent(this.context,group).fire();
        }catch(Throwable th){
            this.rollbackAndLog(connection,th);
        }finally{
            DBTools.close(connection);
        }
    }

    /**
     * Acts as a probe: success means a connection was drawn and one query ran. Any throwable is
     * handed to the event instead of being logged.
     */
    public void checkConnection(ConnectionCheckEvent checkConnectionEvent){
        Connection connection=null;
        PreparedStatement preparedStatement=null;
        ResultSet resultSet=null;
        try{
            connection=this.getConnection();
            preparedStatement=connection.prepareStatement(countGroupsSql);
            resultSet=preparedStatement.executeQuery();
            resultSet.next();
            checkConnectionEvent.setHandled();
        }catch(Throwable e){
            checkConnectionEvent.setError(e);
        }finally{
            DBTools.close(resultSet,preparedStatement,connection);
        }
    }

    public String toString(){
        return messages[14];
    }

    /**
     * super.bindEvents runs first here, and unbindEvents calls super.unbindEvents last, so the
     * class-specific bindings sit inside the parent's. Binding and unbinding are synchronized so
     * they cannot interleave.
     */
    protected synchronized void bindEvents(){
        super.bindEvents();
        // An unknown class name throws NoClassDefFoundError and stops binding partway, which
        // leaves the earlier classes bound.
        this.context.bind(loadEventClass(messages[8]),this);
        this.context.bind(loadEventClass(messages[4]),this);
        this.context.bind(loadEventClass(messages[7]),this);
        this.context.bind(loadEventClass(messages[5]),this);
        this.context.bind(loadEventClass(messages[11]),this);
        this.context.bind(loadEventClass(messages[10]),this);
        this.context.bind(loadEventClass(messages[6]),this);
        this.context.bind(loadEventClass(messages[12]),this);
        this.context.bind(loadEventClass(messages[3]),this);
        this.context.bind(loadEventClass(messages[9]),this);
        this.context.bind(loadEventClass(messages[2]),this);
    }

    protected synchronized void unbindEvents(){
        this.context.unbind(loadEventClass(messages[8]),this);
        this.context.unbind(loadEventClass(messages[4]),this);
        this.context.unbind(loadEventClass(messages[7]),this);
        this.context.unbind(loadEventClass(messages[5]),this);
        this.context.unbind(loadEventClass(messages[11]),this);
        this.context.unbind(loadEventClass(messages[10]),this);
        this.context.unbind(loadEventClass(messages[6]),this);
        this.context.unbind(loadEventClass(messages[12]),this);
        this.context.unbind(loadEventClass(messages[3]),this);
        this.context.unbind(loadEventClass(messages[9]),this);
        this.context.unbind(loadEventClass(messages[2]),this);
        super.unbindEvents();
    }

    /**
     * Calls are serialized on the shared data source; after that, each handler works on its own
     * connection.
     */
    private Connection getConnection() throws SQLException{
        synchronized(this.dataSource){
            return this.dataSource.getConnection();
        }
    }

    /**
     * The caller owns the connection, so only the statement and result set are closed here.
     */
    private Account findAccount(String login,Connection connection) throws SQLException,IOException{
        PreparedStatement preparedStatement=null;
        ResultSet resultSet=null;
        try{
            preparedStatement=connection.prepareStatement(findAccountSql);
            preparedStatement.setString(1,login);
            resultSet=preparedStatement.executeQuery();
            // getRow returns 0 when there is no current row, so an empty result yields null. When
            // several rows match, only the first is read.
            resultSet.next();
            Account account;
            if(resultSet.getRow()!=0){
                account=this.deserializeAccount(resultSet.getBinaryStream(messages[13]));
            }else{
                account=null;
            }
            return account;
        }finally{
            DBTools.close(resultSet,preparedStatement,null);
        }
    }

    private Group findGroup(String name,Connection connection) throws SQLException,IOException{
        PreparedStatement preparedStatement=null;
        ResultSet resultSet=null;
        try{
            preparedStatement=connection.prepareStatement(findGroupSql);
            preparedStatement.setString(1,name);
            resultSet=preparedStatement.executeQuery();
            resultSet.next();
            Group group;
            if(resultSet.getRow()!=0){
                group=this.deserializeGroup(resultSet.getBinaryStream(messages[13]));
            }else{
                group=null;
            }
            return group;
        }finally{
            DBTools.close(resultSet,preparedStatement,null);
        }
    }

    /**
     * Casts whatever object the deserializer returns; a blob that holds another type fails with
     * ClassCastException.
     */
    private Account deserializeAccount(InputStream inputStream) throws IOException{
        return (Account)serializerFactory.getDeserializer(inputStream).deserialize();
    }

    /**
     * The serializer is closed before the byte array is taken, and the returned in-memory stream
     * reports its full length through available().
     */
    private InputStream serializeAccount(Account account) throws IOException{
        ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
        Serializer serializer=serializerFactory.getSerializer(byteArrayOutputStream);
        serializer.serialize(account);
        serializer.close();
        return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
    }

    private Group deserializeGroup(InputStream inputStream) throws IOException{
        return (Group)serializerFactory.getDeserializer(inputStream).deserialize();
    }

    private InputStream serializeGroup(Group group) throws IOException{
        ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
        Serializer serializer=serializerFactory.getSerializer(byteArrayOutputStream);
        serializer.serialize(group);
        serializer.close();
        return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
    }

    /**
     * The update count is ignored, so a login with no row is not treated as an error.
     */
    private void deleteAccountRow(String login,Connection connection) throws SQLException{
        PreparedStatement preparedStatement=null;
        try{
            preparedStatement=connection.prepareStatement(deleteAccountSql);
            preparedStatement.setString(1,login);
            preparedStatement.executeUpdate();
        }finally{
            DBTools.close(preparedStatement);
        }
    }

    /**
     * Writes an account by deleting its row and inserting a fresh one on the caller's connection.
     * It never commits; its callers turn auto-commit off and commit themselves, which keeps both
     * steps in one transaction.
     */
    private void saveAccountRow(Account account,Connection connection) throws IOException,SQLException{
        PreparedStatement preparedStatement=null;
        try{
            this.deleteAccountRow(account.getLogin(),connection);
            preparedStatement=connection.prepareStatement(upsertAccountSql);
            preparedStatement.setString(1,account.getLogin());
            InputStream inputStream=this.serializeAccount(account);
            preparedStatement.setBinaryStream(2,inputStream,inputStream.available());
            preparedStatement.executeUpdate();
        }finally{
            DBTools.close(preparedStatement);
        }
    }

    private void deleteGroupRow(String name,Connection connection) throws SQLException,IOException{
        // Member accounts are rewritten before the group row is deleted, all on the same
        // connection, so a rollback restores both.
        this.removeAccountsFromGroup(name,connection);
        PreparedStatement preparedStatement=null;
        try{
            preparedStatement=connection.prepareStatement(deleteGroupSql);
            preparedStatement.setString(1,name);
            preparedStatement.executeUpdate();
        }finally{
            DBTools.close(preparedStatement);
        }
    }

    /**
     * Lists accounts through onListAccounts, which draws its own pooled connection outside this
     * transaction. It then saves, with the group cleared, each account whose group name equals
     * name. For example, accounts in groups a, b, a with name a lead to two saveAccountRow calls.
     */
    private void removeAccountsFromGroup(String name,Connection connection) throws SQLException,IOException{
        ListAccountsEvent accountStore=new ListAccountsEvent(this.context);
        this.onListAccounts(accountStore);
        Account[] accounts=accountStore.getAccounts();
        for(int index=0;index<accounts.length;index++){
            Account account=accounts[index];
            // Calling equals on name keeps accounts with a null group name from throwing.
            if(name.equals(account.getGroupName())){
                account.setGroupName(null);
                this.saveAccountRow(account,connection);
            }
        }
    }

    /**
     * Rolls back before logging; DBTools.rollback also receives a null connection when
     * getConnection itself failed.
     */
    private void rollbackAndLog(Connection connection,Throwable th){
        DBTools.rollback(connection);
        this.logError(th);
    }

    private void logError(Throwable th){
        this.logger.log(Level.WARNING,messages[1],th);
    }

    /**
     * Wraps ClassNotFoundException as the cause of an unchecked NoClassDefFoundError, so callers
     * declare no checked exception.
     */
    private static Class loadEventClass(String name){
        try{
            return Class.forName(name);
        }catch(ClassNotFoundException e){
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a single-character input is altered: its char is XORed with 0x66, and decodeString then
     * applies its own index-0 value on top. Other input passes through unchanged.
     */
    private static char[] prepareChars(String input){
        char[] buffer2=input.toCharArray();
        if(buffer2.length==1){
            buffer2[0]^=0x66;
        }
        return buffer2;
    }

    // Decodes an encoded string with a repeating five-value XOR key.
    private static String decodeString(char[] buffer){
        char[] cipher;
        int cipherLength=(cipher=buffer).length;
        int chunk=0;
        while(cipherLength>chunk){
            int position=chunk;
            char currentChar=cipher[chunk];
            int value;
            // chunk is advanced inside the switch, so position keeps the index being decoded.
            // Index 7 takes the case for 7 % 5 = 2, and index 10 wraps to case 0.
            switch((chunk++)%5){
                case 0:
                    value=0x4f;
                    break;
                case 1:
                    value=0x47;
                    break;
                case 2:
                    value=0x1e;
                    break;
                case 3:
                    value=0x4a;
                    break;
                default:
                    value=0x66;
            }
            // cipher and buffer are the same array, so each decoded char overwrites the input in
            // place.
            buffer[position]=(char)(currentChar^value);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(buffer).intern();
    }
}
