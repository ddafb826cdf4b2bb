package b3

import java.util.concurrent.Executor

class d_2(c: Int) : Executor {
    override fun execute(command: Runnable) = command.run()
}
