userSession.roles.contains('BusinessAdmin')
