/*
 * Holds one lazily created SessionManager whose contract can be shared by any code that reaches
 * sessionManager.
 */
package com.alrebex.hiopennet.util

import com.alrebex.hiopennet.model.contract.ContractResponse

class SessionManager private constructor() {
    companion object {
        private var instance: SessionManager? = null

        val sessionManager: SessionManager
            get() {
                if (instance == null) {
                    instance = SessionManager()
                }
                return instance!!
            }
    }

    /**
     * Null until some caller assigns it.
     */
    var contract: ContractResponse? = null
}
