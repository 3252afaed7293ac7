/*
 * Fetches the current Dropbox account on whatever executor runs it, using a client built from the
 * manager's stored token.
 */
package app.backup

import com.dropbox.core.DbxException
import com.dropbox.core.v2.users.FullAccount
import java.util.concurrent.Callable

class CurrentAccountCallable constructor(val owner: DropboxBackupManager) : Callable<FullAccount> {
    @Throws(DbxException::class)
    override fun call(): FullAccount {
        return DropboxBackupManager.getClient(owner).users().currentAccount
    }
}
