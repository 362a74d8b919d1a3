/*
 * Builds a JSON request body with a command name and a params object, filled by chained
 * addParameter calls and turned into text by payload().
 */
package smf.kupiavto.mvp.sn.common

import com.google.gson.JsonElement
import com.google.gson.JsonObject

class ApiCall(commandName: String) {

    private var commandName: String = commandName
    private val command: JsonObject = JsonObject()
    private val params: JsonObject = JsonObject()

    fun setCommand(name: String) {
        commandName = name
    }

    fun addParameter(name: String, jsonElement: JsonElement): ApiCall {
        // Adding a name that is already present replaces its earlier value.
        params.add(name, jsonElement)
        return this
    }

    fun addParameter(name: String, jsonElement: String?): ApiCall {
        // A null string is stored by Gson as a JSON null.
        params.addProperty(name, jsonElement)
        return this
    }

    fun addParameter(name: String, jsonElement: Float): ApiCall {
        params.addProperty(name, jsonElement)
        return this
    }

    fun addParameter(name: String, jsonElement: Number): ApiCall {
        params.addProperty(name, jsonElement)
        return this
    }

    fun addParameter(name: String, jsonElement: Boolean): ApiCall {
        params.addProperty(name, jsonElement)
        return this
    }

    fun payload(): String {
        // Each call writes into the same command object, so a later payload() overwrites the
        // earlier command and params. For example, ApiCall("login").addParameter("id",
        // 5).payload() gives {"command":"login","params":{"id":5}}.
        command.addProperty("command", commandName)
        command.add("params", params)

        return command.toString()
    }

}
